/*
 * Drives the four-element main menu. Arrow keys move the selection in the order the first test
 * traces. A tap on an element selects it, and a tap on the selected element enters it. The menu
 * key or the bottom-left button switches music, and back finishes the activity.
 */
package sk.minotra.pizzaninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

/** Job 3: the main menu's selection, entering an element, the sound switch and quitting. */
public class MainMenuTest extends GameTestBase {
    private void tapElement(int i) {
        tap(game.menuElementX[i] + game.menuElementW[i] / 2, game.menuElementY[i] + game.menuElementH[i] / 2);
    }

    @Test
    public void keysAndTouchesSelectAndEnterElements() {
        launchToMenu(0, 0);
        assertEquals(0, game.menuSelected);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, game.menuSelected);
        // A move of the selection also sets showMenuDialog above zero.
        assertTrue(game.showMenuDialog > 0);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(2, game.menuSelected);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(3, game.menuSelected);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, game.menuSelected);
        // The first tap on element 3 only selects it, and the mode stays 0.
        tapElement(3);
        assertEquals(3, game.menuSelected);
        assertEquals(0, game.mode);
        tapElement(3);
        assertEquals(14, game.mode);
    }

    @Test
    public void softKeysToggleSoundAndQuit() {
        launchToMenu(0, 0);
        waitFor(() -> players()[X.SND_MENU].getState() == 4);
        key(KeyEvent.KEYCODE_MENU);
        assertFalse(game.music);
        assertNotEquals(4, players()[X.SND_MENU].getState());
        // the bottom-left button is the left soft key
        tap(game.SPACING + 2, Defines.HEIGHT - game.SPACING - 2);
        assertTrue(game.music);
        assertEquals(4, players()[X.SND_MENU].getState());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(controller.get().isFinishing());
        assertNotEquals(4, players()[X.SND_MENU].getState());
        // Robolectric records the process kill instead of performing it, so the test can check for
        // it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
