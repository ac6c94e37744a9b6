/*
 * Base class for every test here: clearStatics runs before each test and stopGameLoop after it,
 * and launch or launchToMenu brings the activity up. The other helpers turn canvas coordinates and
 * key codes into Android events dispatched on the activity. The game runs its own loop thread
 * while tests wait in waitFor, which idles the main looper so that posted work runs. A test that
 * needs exact positions stops that thread with stopLoop and calls the game's methods directly.
 * launch sets controller and game, so every helper except clearStatics needs it first.
 */
package sk.minotra.pizzaninja;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import inlogic.android.app.InlogicMidletActivity;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game from its launcher and drives it as a player would: touches and keys through the
 * activity, waits bounded by time for the game's own loop. Static state that outlives an activity
 * in one JVM (X.game, X.singleton, the sound switch, particles, key state) is cleared first.
 */
@RunWith(MidpTestRunner.class)
public abstract class GameTestBase {
    ActivityController<InlogicMidletActivity> controller;
    MainCanvas game;

    @Before
    public void clearStatics() {
        // Every media source gets a 1000 ms duration and no preparation delay, so the shadow
        // MediaPlayer can prepare and play the game's tracks.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        X.game = null;
        X.singleton = null;
        SoundManager.bMusicOn = false;
        SoundManager.mapSfxPlayers.clear();
        Particles.initParticles();
    }

    @After
    public void stopGameLoop() throws InterruptedException {
        // A test that already called stopLoop left mainThread null, so the thread is not joined a
        // second time.
        if (game != null && game.mainThread != null) {
            stopLoop();
        }
    }

    /** Launches the activity as the launcher does; X creates the game in startApp. */
    void launch() {
        controller = Robolectric.buildActivity(InlogicMidletActivity.class).setup();
        game = X.game;
        MainCanvas.keyStates = 0;
    }

    /** Launches and walks through logo, language (the given flag) and splash to the main menu. */
    void launchToMenu(int flagX, int flagY) {
        launch();
        // The splash stays for logoDelay ticks (see LanguageTest), so 2 keeps this walk short.
        game.logoDelay = 2;
        waitFor(() -> game.mode == 13);
        game.languageSelectedX = flagX;
        game.languageSelectedY = flagY;
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> game.mode == 0);
    }

    /** Starts a game from the main menu and dismisses its info table; play starts after the countdown. */
    void startGame(int item) {
        game.selectMenu(item);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> game.mode == 1 && game.showGameInstructions);
        key(KeyEvent.KEYCODE_BACK);
        // Both counters at 0 mean the countdown is over and play has begun.
        waitFor(() -> game.startNumbers == 0 && game.startSequence == 0);
    }

    /** The music players that X's playlist created: SND_MENU, then SND_GAME. */
    Player[] players() {
        // apPlayers is read by reflection; index the result with X.SND_MENU or X.SND_GAME.
        return ReflectionHelpers.getField(X.soundManager, "apPlayers");
    }

    /** From launch to a game of the given menu item in play, with the game's own loop stopped. */
    void startStopped(int item) throws InterruptedException {
        launchToMenu(0, 0);
        startGame(item);
        stopLoop();
    }

    /** Stops the game's own loop, so that a test can lay out objects and stroke them deterministically. */
    void stopLoop() throws InterruptedException {
        Thread loop = game.mainThread;
        // The loop is expected to end once mainThread no longer refers to it. join waits at most 2
        // seconds and does not fail if the thread is still running.
        game.mainThread = null;
        loop.join(2000);
    }

    /** Puts an object of the given type at rest at (x, y) in pool slot i. */
    void placeObject(int i, int type, int x, int y, int frost) {
        game.objectType[i] = type;
        game.objectFrostLevel[i] = frost;
        game.objectCollisionCheck[i] = 0;
        game.objectFrame[i] = 0;
        // The size comes from the type's sprite, and all speeds are zero, so the object stays
        // where it was placed.
        game.objectW[i] = game.sprGameObject[type].getWidth();
        game.objectH[i] = game.sprGameObject[type].getHeight();
        game.objectX[i] = x;
        game.objectY[i] = y;
        game.objectSpeed[i] = 0;
        game.objectSpeedY[i] = 0;
        game.objectSpeedBuffer[i] = 0;
    }

    /** Puts a coin shape at rest at (x, y), one coin at each of the given angles. */
    void placeCoinShape(int x, int y, int... angles) {
        game.shapeX[0] = x;
        game.shapeY[0] = y;
        // The shape is square, twice as wide as getArcX gives for angle 0 at shapeRadius.
        game.shapeW[0] = 2 * game.getArcX(0, game.shapeRadius);
        game.shapeH[0] = game.shapeW[0];
        game.shapeAngle[0] = 0;
        for (int j = 0; j < angles.length; j++) {
            game.shapeObjectAngle[0][j] = angles[j];
            game.shapeObjectRadius[0][j] = game.shapeRadius;
        }
    }

    /** One stroke across the whole screen along the row y. */
    void sliceRow(int y) {
        // The stroke runs from x 2 to width - 2 and drops 2 pixels; on a 240-wide canvas it goes
        // from (2, 150) to (238, 152).
        swipe(2, y, game.getWidth() - 2, y + 2);
    }

    void waitFor(BooleanSupplier condition) {
        // Fails the test after 15 seconds, and the message names the mode the game was stuck in.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting; mode " + game.mode, System.currentTimeMillis() < end);
            idle(10);
        }
    }

    /** Lets the main looper run what the game posted (redraws, sound callbacks) for a while. */
    void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // Robolectric's paused main looper runs queued tasks only when idled, so each pass
            // idles it before sleeping 5 ms. The do-while idles at least once, even for 0 ms.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that waitFor and the tests need not declare
                // InterruptedException.
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    void key(int keyCode) {
        keyDown(keyCode);
        keyUp(keyCode);
    }

    void keyDown(int keyCode) {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    void keyUp(int keyCode) {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Sends one touch event at canvas coordinates, scaled to the View as the screen shows it. */
    void touchEvent(int action, int x, int y) {
        View view = Display.getDisplay(X.singleton);
        // The canvas and the View can differ in size: a 240-wide canvas shown on a 480-wide View
        // turns x 60 into 120.
        float vx = x * (float) view.getWidth() / game.getWidth();
        float vy = y * (float) view.getHeight() / game.getHeight();
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, vx + 0.5f, vy + 0.5f, 0);
        controller.get().dispatchTouchEvent(event);
        // obtain takes the event from MotionEvent's pool, so it goes back there once dispatched.
        event.recycle();
    }

    void tap(int x, int y) {
        touchEvent(MotionEvent.ACTION_DOWN, x, y);
        touchEvent(MotionEvent.ACTION_UP, x, y);
    }

    /** A stroke through the given canvas points, pressed at the first and released at the last. */
    void swipe(int... xy) {
        touchEvent(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touchEvent(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        // The release repeats the last point, so swipe(x, y) with a single point is a tap;
        // coordinates must come in pairs.
        touchEvent(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }
}
