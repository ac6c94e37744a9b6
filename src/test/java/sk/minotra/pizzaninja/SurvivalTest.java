/*
 * Plays survival with the loop stopped. Objects are moved past the bottom and updateObjects is
 * called directly to cost lives, and sliced poisons cost more, down to mode 10 at zero lives. The
 * second test slices a one-coin shape and checks that its ten points reach the score and the
 * survival record.
 */
package sk.minotra.pizzaninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;

/** Job 5: survival's three lives and its coin bonus. */
public class SurvivalTest extends GameTestBase {
    private void fallOffScreen(int i, int type) {
        placeObject(i, type, 120, Defines.HEIGHT + game.objectH[i] + 40, 0);
        // placeObject has just set objectH for this type, so y is computed again with that height
        // instead of the slot's earlier one.
        game.objectY[i] = Defines.HEIGHT + game.objectH[i] + 40;
        game.objectSpeedY[i] = 5;
    }

    @Test
    public void fallenToppingsAndSlicedPoisonCostLivesUntilGameOver() throws Exception {
        launchToMenu(0, 0);
        startGame(1);
        assertFalse(game.timeMode);
        assertEquals(3, game.playerLife);
        stopLoop();
        fallOffScreen(0, game.OBJ_SYR);
        game.updateObjects();
        assertEquals(2, game.playerLife);
        // Once the fallen object is handled, its slot's x is INT_NULL.
        assertEquals(MainCanvas.INT_NULL, game.objectX[0]);
        Vibrator vibrator = (Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE);
        // Losing the life also vibrated for 100 ms.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        // a poison that falls unsliced costs nothing
        fallOffScreen(0, game.OBJ_POISON_RED);
        game.updateObjects();
        assertEquals(2, game.playerLife);
        placeObject(1, game.OBJ_POISON, 120, 150, 0);
        sliceRow(150);
        assertEquals(1, game.playerLife);
        assertEquals(1, game.mode);
        placeObject(1, game.OBJ_POISON_RED, 120, 150, 0);
        sliceRow(150);
        assertEquals(0, game.playerLife);
        assertEquals(10, game.mode);
    }

    @Test
    public void wholeCoinShapeAddsTenPoints() throws Exception {
        startStopped(1);
        long time = game.time;
        placeCoinShape(120, 150, 0);
        sliceRow(150);
        assertEquals(10, game.score);
        assertEquals(10, game.recordMode2);
        // time stays within 100 of its value before the slice, so the coin bonus adds points and
        // not time.
        assertEquals(time, game.time, 100);
    }
}
