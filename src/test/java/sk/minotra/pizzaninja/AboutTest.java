/*
 * Moves one step right from the first main-menu element and enters it, checks the name, version
 * and logo the about screen loaded, and leaves with the back key for mode 0.
 */
package sk.minotra.pizzaninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;

import org.junit.Test;

/** Job 10: the about screen shows the manifest's name and version. */
public class AboutTest extends GameTestBase {
    @Test
    public void aboutShowsNameAndVersionFromTheManifest() {
        launchToMenu(0, 0);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(14, game.mode);
        assertEquals("PIZZA CUTTER", game.gameName);
        assertEquals("1.0.0", game.midletVersion);
        assertNotNull(game.imgAboutLogo);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(0, game.mode);
    }
}
