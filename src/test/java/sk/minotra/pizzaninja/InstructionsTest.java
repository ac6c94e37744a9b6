/*
 * Opens the instructions once by key and once by touch, checks that the wrapped text holds the
 * matching controls section, and scrolls tableMove to both of its ends. Key scrolling continues
 * while a key is held, so the first test holds the key and waits. Touch scrolling follows each
 * move of a drag, and tableMove is brought back within its range when the finger lifts.
 */
package sk.minotra.pizzaninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

/** Job 9: the instructions wrap in their table and scroll, by keys or by dragging. */
public class InstructionsTest extends GameTestBase {
    @Test
    public void keyPlayerReadsKeyControlsAndScrollsWithKeys() {
        launchToMenu(0, 0);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(4, game.mode);
        String text = String.join(" ", game.vecInstructions);
        assertTrue(text, text.startsWith("Slice the pizza") && text.endsWith("The right soft key pauses the game."));
        assertTrue(text.contains("Keys: 1, 2, 3"));
        assertTrue(game.vecInstructions.contains(""));
        for (Object line : game.vecInstructions) {
            // Every wrapped line must fit instW in the small system font, as preprocessText gives
            // for words narrower than that.
            assertTrue((String) line, MainCanvas.fontSN.stringWidth((String) line) <= game.instW);
        }
        // bottom is the most negative scroll, clip height minus text height; it is negative only
        // when the text overflows the clip.
        int bottom = game.instClipH - game.instTextH;
        assertTrue(bottom < 0);
        keyDown(KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> game.tableMove == bottom);
        // The key stays held for another 100 ms at the bottom to show that the scroll stops there.
        idle(100);
        keyUp(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(bottom, game.tableMove);
        keyDown(KeyEvent.KEYCODE_DPAD_UP);
        waitFor(() -> game.tableMove == 0);
        keyUp(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(0, game.mode);
    }

    @Test
    public void touchPlayerReadsTouchControlsAndDragsWithinBounds() {
        launchToMenu(0, 0);
        game.selectMenu(2);
        tap(game.menuElementX[2] + game.menuElementW[2] / 2, game.menuElementY[2] + game.menuElementH[2] / 2);
        assertEquals(4, game.mode);
        assertTrue(String.join(" ", game.vecInstructions).contains("Touch: drag your finger"));
        swipe(120, 250, 120, 240, 120, 230);
        // Two moves of 10 pixels upward add up to -20.
        assertEquals(-20, game.tableMove);
        // dragged past the end, the table springs back on release
        swipe(120, 300, 120, 10);
        // A 290-pixel drag upward overshoots, and on release tableMove settles at instH -
        // instTextH.
        assertEquals(game.instH - game.instTextH, game.tableMove);
        swipe(120, 10, 120, 300);
        assertEquals(0, game.tableMove);
        // A tap 2 pixels inside the bottom-right corner hits the button that leaves the screen.
        tap(Defines.WIDTH - game.SPACING - 2, Defines.HEIGHT - game.SPACING - 2);
        assertEquals(0, game.mode);
    }
}
