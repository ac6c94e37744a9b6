/*
 * Launches only. Checks that the game is the display's current screen with the 240x320 assets,
 * waits through mode 2 with the logo showing until the language screen, and checks that imgLogo
 * was cleared.
 */
package sk.minotra.pizzaninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Job 1; also the README's start command, which leaves the game on the language screen. */
public class StartTest extends GameTestBase {
    @Test
    public void launcherRevealsLogoThenOpensLanguages() {
        launch();
        assertSame(game, Display.getDisplay(X.singleton).getCurrent());
        assertEquals("240x320", game.source);
        waitFor(() -> game.showLogo > 0 && game.mode == 2);
        waitFor(() -> game.mode == 13);
        assertEquals(game.imgLogo, null);
    }
}
