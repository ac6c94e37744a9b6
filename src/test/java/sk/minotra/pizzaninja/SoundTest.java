/*
 * Follows both music players from the menu into a game and idles the looper past each track's
 * length to show that the track loops. It then slices an object to check that effects reach the
 * SoundPool, and turns music off from the game menu to check that the track stops and effects no
 * longer play.
 */
package sk.minotra.pizzaninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Job 11: each screen's track plays and loops, stops when sound is off; effects play from assets. */
public class SoundTest extends GameTestBase {
    private List<?> effectsPlayed() {
        // playedSounds is the shadow SoundPool's private list of play calls, read by reflection.
        return ReflectionHelpers.getField(shadowOf(SoundManager.pSoundPool), "playedSounds");
    }

    @Test
    public void tracksLoopOnTheirScreensAndEffectsPlayFromAssets() throws Exception {
        launchToMenu(0, 0);
        Player menu = players()[X.SND_MENU];
        Player track = players()[X.SND_GAME];
        waitFor(() -> menu.getState() == 4);
        // Three seconds is longer than the 1000 ms duration clearStatics gives every track, so a
        // track that did not loop would have ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, menu.getState());
        startGame(0);
        assertEquals(4, track.getState());
        assertNotEquals(4, menu.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, track.getState());

        stopLoop();
        int played = effectsPlayed().size();
        placeObject(0, game.OBJ_SYR, 120, 150, 0);
        sliceRow(150);
        assertTrue(effectsPlayed().size() > played);
        for (String effect : new String[] {"bubble1.wav", "bubble2.wav", "bubble3.wav", "bubble-frozen1.wav",
                "bubbles1.wav", "bubbles2.wav", "bubbles3.wav", "combo1.wav", "combo2.wav", "jezek1.wav",
                "jezek2.wav", "jezek3.wav"}) {
            assertTrue(effect, SoundManager.mapSfxPlayers.containsKey(effect));
        }

        // With the loop restarted, back opens the game menu, down selects the music entry, and
        // centre turns music off.
        game.startCanvas();
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotEquals(4, track.getState());
        played = effectsPlayed().size();
        SoundManager.playSfx("mince1.wav", 0.7f);
        // With music off, playSfx adds no play call.
        assertEquals(played, effectsPlayed().size());
    }
}
