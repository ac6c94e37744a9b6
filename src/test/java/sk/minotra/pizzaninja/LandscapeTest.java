/*
 * Turns the emulated device to landscape during play and back again. The same game object must
 * survive the configuration change, the canvas must report 320x240 in mode 5 with the game track
 * not playing, and portrait must restore Defines.WIDTH and the track.
 */
package sk.minotra.pizzaninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 12: a turn to landscape shows the warning and pauses; turning back resumes. */
public class LandscapeTest extends GameTestBase {
    @Test
    public void landscapeWarnsAndPausesPortraitResumes() {
        launchToMenu(0, 0);
        startGame(0);
        MainCanvas running = game;
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // paint sets wrongSize before it loads the warning: wait for the warning drawn
        waitFor(() -> game.wrongSize && game.landscape != null);
        assertSame(running, X.game);
        assertEquals(320, game.getWidth());
        assertEquals(240, game.getHeight());
        assertEquals(5, game.mode);
        assertNotEquals(4, players()[X.SND_GAME].getState());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        waitFor(() -> !game.wrongSize);
        // 240 is the portrait width these tests run at.
        assertEquals(240, Defines.WIDTH);
        assertEquals(4, players()[X.SND_GAME].getState());
    }
}
