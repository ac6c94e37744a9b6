/*
 * Checks GetTextWidth and getHeight of the score, menu and instruction fonts as launch loads them.
 */
package sk.minotra.pizzaninja;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The bitmap fonts measure what they draw, so right-aligned and centred figures line up. */
public class FontTest extends GameTestBase {
    @Test
    public void widthsAdvanceBySpacingSpacesCountMissingCharactersDoNot() {
        launch();
        // Each of the four characters of "c120" is 12 wide with a spacing of 1 in this font.
        assertEquals(4 * (12 + 1), game.scoreFont.GetTextWidth("c120"));
        assertEquals(16, game.scoreFont.getHeight());
        // 'A' is 8 wide, the space 5, each with a spacing of 2
        assertEquals(10 + 7 + 10, game.menuFont.GetTextWidth("A A"));
        // The instruction font's table lacks "a", so the character adds nothing.
        assertEquals(0, game.instFont.GetTextWidth("a"));
        assertEquals(20, game.instFont.getHeight());
    }
}
