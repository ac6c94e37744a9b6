/*
 * Checks time attack on the game object. One case plays it from the menu by keys and swipes until
 * the clock runs out. The others start a stopped game, place objects in chosen slots, cut them
 * with helper strokes, then read score, combo, slice count, frost, clock and mode. A slot whose
 * objectX equals MainCanvas.INT_NULL is read as emptied.
 */
package sk.minotra.pizzaninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

/** Job 4: time attack, and the slicing rules it rests on. */
public class TimeAttackTest extends GameTestBase {
    private static final int NONE = MainCanvas.INT_NULL;

    @Test
    public void timeAttackSlicesUntilTheClockRunsOut() {
        launchToMenu(0, 0);
        // UP then CENTER from the menu must open time attack: mode 1, timeMode set, instructions
        // shown and the clock at 120000 ms.
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, game.mode);
        assertTrue(game.timeMode);
        assertTrue(game.showGameInstructions);
        assertEquals(120000, game.time);
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(game.showGameInstructions);
        // Play is running once both countdown fields are 0 and the clock has begun to fall.
        waitFor(() -> game.startNumbers == 0 && game.startSequence == 0 && game.time < 120000);
        // objects rise in waves; a stroke down the screen through a rising one slices it
        waitFor(() -> {
            for (int i = 0; i < game.MAX_OBJECTS; i++) {
                int x = game.objectX[i];
                // Only visible objects well inside the width, with objectSpeedY below -5 and a
                // type below OBJ_POISON_RED, are stroked.
                if (x > 20 && x < Defines.WIDTH - 20 && game.objectY[i] < Defines.HEIGHT && game.objectSpeedY[i] < -5
                        && game.objectType[i] < game.OBJ_POISON_RED) {
                    swipe(x - 2, 1, x + 2, Defines.HEIGHT - 1);
                }
            }
            return game.score > 0;
        });
        // Half a second is left; mode 10 ends the run, and the clock must stop at 0.
        game.time = 500;
        waitFor(() -> game.mode == 10);
        assertEquals(0, game.time);
    }

    @Test
    public void threeInOneStrokeScoreAComboBonusTwoDoNot() throws Exception {
        startStopped(0);
        placeObject(0, game.OBJ_CIBULA, 40, 150, 0);
        placeObject(1, game.OBJ_HUBA, 120, 150, 0);
        placeObject(2, game.OBJ_SYR, 200, 150, 0);
        // Three pieces in one stroke score 6, while two score only 2 more, so only the three-piece
        // stroke earns more than a point a piece.
        sliceRow(150);
        assertEquals(6, game.score);
        assertEquals(3, game.finalComboValue);
        assertEquals(NONE, game.objectX[1]);
        placeObject(0, game.OBJ_OLIVA, 40, 100, 0);
        placeObject(1, game.OBJ_PARADAJKA, 200, 100, 0);
        sliceRow(100);
        assertEquals(8, game.score);
        assertEquals(3, game.finalComboValue);
        // slicedUp counts pieces over both strokes, 3 + 2 = 5, and finalComboValue still holds the
        // 3.
        assertEquals(5, game.slicedUp);
    }

    @Test
    public void frozenObjectTakesAStrokePerFrostLevel() throws Exception {
        startStopped(0);
        // At frost 2, two strokes thaw it to 0 in place and the third cuts it.
        placeObject(0, game.OBJ_OLIVA, 120, 150, 2);
        sliceRow(150);
        assertEquals(1, game.objectFrostLevel[0]);
        sliceRow(150);
        assertEquals(0, game.objectFrostLevel[0]);
        assertEquals(120, game.objectX[0]);
        sliceRow(150);
        assertEquals(NONE, game.objectX[0]);
        assertEquals(3, game.score);
    }

    @Test
    public void poisonCostsFiveSecondsAndCanEndTheGame() throws Exception {
        startStopped(0);
        game.time = 60000;
        placeObject(0, game.OBJ_POISON, 120, 150, 0);
        sliceRow(150);
        // 60000 less 5000 is 55000; the check allows up to a second more to pass.
        assertTrue(game.time <= 55000 && game.time > 54000);
        assertEquals(0, game.score);
        // With 3000 ms left, cutting OBJ_POISON_RED ends the run: mode 10 and the clock at 0, not
        // below.
        game.time = 3000;
        placeObject(0, game.OBJ_POISON_RED, 120, 150, 0);
        sliceRow(150);
        assertEquals(10, game.mode);
        assertEquals(0, game.time);
    }

    @Test
    public void poisonInTheSlotOfAFallenFrozenToppingIsNotFrozen() throws Exception {
        startStopped(0);
        placeObject(0, game.OBJ_OLIVA, 120, Defines.HEIGHT * 2, 2);
        game.objectSpeedY[0] = 5;
        // Placed far below the screen and moving down, the frozen topping leaves slot 0 in one
        // update; generatePoison then fills that slot, and its frost must start at 0.
        game.updateObjects();
        assertEquals(NONE, game.objectX[0]);
        game.generatePoison();
        assertEquals(game.OBJ_POISON, game.objectType[0]);
        assertEquals(0, game.objectFrostLevel[0]);
    }

    @Test
    public void lastCoinOfAShapeAddsFiveSeconds() throws Exception {
        startStopped(0);
        game.time = 60000;
        placeCoinShape(120, 150, 0, 180);
        // only the right coin lies on this row: one coin of two is left
        swipe(150, 148, 170, 152);
        // Cutting one coin of two leaves the clock unchanged with no perfect; the last coin adds
        // 5000 ms and sets showPerfect to 30.
        assertEquals(60000, game.time, 100);
        assertEquals(0, game.showPerfect);
        swipe(70, 148, 90, 152);
        assertEquals(65000, game.time, 100);
        assertEquals(30, game.showPerfect);
    }
}
