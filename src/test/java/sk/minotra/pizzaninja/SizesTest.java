/*
 * Runs under a 480x800 qualifier and picks the flag at column 1, row 2. It checks that the 480x800
 * assets, their sizes and that language's texts are in use, and that a slice still scores.
 */
package sk.minotra.pizzaninja;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 13: on a 480x800 screen the game plays with the 480x800 assets (the other tests run at 240x320). */
@Config(qualifiers = "w480dp-h800dp")
public class SizesTest extends GameTestBase {
    @Test
    public void playsAt480x800() throws Exception {
        launchToMenu(1, 2);
        assertEquals("480x800", game.source);
        assertEquals(480, Defines.WIDTH);
        assertEquals(800, Defines.HEIGHT);
        assertEquals("CONTRA O RELÓGIO", game.menuText[0]);
        assertEquals(180, game.sprMenuBig.getWidth());
        startGame(0);
        stopLoop();
        // Each character of "c120" advances 24 here, against 13 at 240x320.
        assertEquals(4 * 24, game.scoreFont.GetTextWidth("c120"));
        placeObject(0, game.OBJ_PARADAJKA, 240, 400, 0);
        sliceRow(400);
        assertEquals(1, game.score);
    }
}
