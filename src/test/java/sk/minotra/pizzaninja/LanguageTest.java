/*
 * Reaches the language screen without choosing a language, then moves the flag selection by keys
 * or picks a flag by touch. Confirming shows the splash and ends on the main menu with music on
 * and the menu texts in the chosen language.
 */
package sk.minotra.pizzaninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

/** Job 2: choosing a language with keys or touch loads its texts and opens the menu with music. */
public class LanguageTest extends GameTestBase {
    private void toLanguages() {
        launch();
        game.logoDelay = 2;
        waitFor(() -> game.mode == 13);
    }

    @Test
    public void keysMoveTheSelectionAndWrap() {
        toLanguages();
        // Up from row 0 wraps to row 2, and left from column 0 wraps to column 1: two columns by
        // three rows.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(2, game.languageSelectedY);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, game.languageSelectedY);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, game.languageSelectedX);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, game.languageSelectedX);
        // the splash stays for logoDelay ticks
        game.logoDelay = 50;
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(3, game.mode);
        assertNotNull(game.imgSplash);
        waitFor(() -> game.mode == 0);
        assertTrue(game.music);
        assertEquals("TIME ATTACK", game.menuText[0]);
        assertEquals("ABOUT", game.menuText[3]);
    }

    @Test
    public void touchingTheSelectedFlagConfirmsIt() {
        toLanguages();
        int w = game.sprFlags.getWidth();
        int h = game.sprFlags.getHeight();
        // xOffset and yOffset split the space left around two columns and three rows into equal
        // gaps, and both are computed with the flag width w.
        int xOffset = (Defines.WIDTH - 2 * w) / 3;
        int yOffset = (Defines.HEIGHT - 3 * w) / 4;
        // German: column 1, row 0
        int x = w + 2 * xOffset + w / 2;
        int y = yOffset + h / 2;
        // The first tap only moves the selection to that flag; a second tap on the selected flag
        // confirms it.
        tap(x, y);
        assertEquals(1, game.languageSelectedX);
        assertEquals(0, game.languageSelectedY);
        assertEquals(13, game.mode);
        tap(x, y);
        assertEquals("/assets/lang/de/g.txt", Texts.STRING_BIN);
        waitFor(() -> game.mode == 0);
        assertTrue(game.music);
        assertEquals("GEGEN DIE ZEIT", game.menuText[0]);
        assertEquals("ÜBERLEBEN", game.menuText[1]);
    }
}
