/*
 * Opens the in-game menu in three ways: the bottom-right button, back, or pausing the activity.
 * Its entries, in key order, are resume with a fresh countdown, the music switch, and exit to the
 * main menu with the menu track playing. Up from the first entry wraps to the last.
 */
package sk.minotra.pizzaninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

/** Job 8: the game menu, from its button, the right soft key, or the activity pausing. */
public class PauseTest extends GameTestBase {
    @Test
    public void gameMenuResumesTogglesMusicAndExits() {
        launchToMenu(0, 0);
        startGame(0);
        // the pause button is the bottom-right button
        tap(Defines.WIDTH - game.SPACING - 2, Defines.HEIGHT - game.SPACING - 2);
        assertEquals(5, game.mode);
        assertEquals(0, game.gameMenuSelected);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(2, game.gameMenuSelected);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, game.gameMenuSelected);
        // Down selects entry 1, the music switch; each press of centre toggles it.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(game.music);
        assertNotEquals(4, players()[X.SND_GAME].getState());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(game.music);
        assertEquals(4, players()[X.SND_GAME].getState());
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, game.mode);
        assertTrue(game.startNumbers > 0);
        waitFor(() -> game.startNumbers == 0);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(5, game.mode);
        // Up wraps from entry 0 to entry 2, which exits to the main menu.
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(0, game.mode);
        assertEquals(4, players()[X.SND_MENU].getState());
    }

    @Test
    public void pausingTheActivityPausesTheGameAndItsMusic() {
        launchToMenu(0, 0);
        startGame(1);
        waitFor(() -> players()[X.SND_GAME].getState() == 4);
        controller.pause();
        assertEquals(5, game.mode);
        assertNotEquals(4, players()[X.SND_GAME].getState());
        // After the activity resumes, the track plays again but the game stays in mode 5 until the
        // player chooses.
        controller.resume();
        assertEquals(4, players()[X.SND_GAME].getState());
        assertEquals(5, game.mode);
    }
}
