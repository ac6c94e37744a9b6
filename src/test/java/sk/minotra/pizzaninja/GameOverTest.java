/*
 * Each test plays a round with the game loop stopped and slices placed objects by hand, then lets
 * the loop end the round. The tests check the score, that the poison interval goes back to its
 * start for the next game, and that the time and survival records each come back from the record
 * store.
 */
package sk.minotra.pizzaninja;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 6 and 7: the game-over table, its way back to the menu, and the records it saves. */
public class GameOverTest extends GameTestBase {
    @Test
    public void gameOverTableReturnsToMenuAndTheRecordSurvivesARestart() throws Exception {
        startStopped(0);
        // An onion and a cheese on one row: one stroke slices both and scores 2.
        placeObject(0, game.OBJ_CIBULA, 60, 150, 0);
        placeObject(1, game.OBJ_SYR, 180, 150, 0);
        sliceRow(150);
        assertEquals(2, game.recordMode1);
        // With time at 1, the restarted loop is expected to reach mode 10 and run winCounter down
        // to 0.
        game.time = 1;
        game.startCanvas();
        waitFor(() -> game.mode == 10 && game.winCounter == 0);
        assertEquals(2, game.slicedUp);
        assertEquals(2, game.score);
        // the table's button: right edge, across the bottom of the info table
        tap(Defines.WIDTH - game.SPACING - game.sprButton.getWidth() / 2, game.instY + game.instH);
        waitFor(() -> game.mode == 0);

        // The activity is torn down and the statics are cleared, so the record read after the
        // relaunch can only come from what was saved.
        controller.pause().stop().destroy();
        stopGameLoop();
        clearStatics();
        launchToMenu(0, 0);
        startGame(0);
        assertEquals(2, game.recordMode1);
        assertEquals(0, game.recordMode2);
    }

    @Test
    public void aNewGameAfterAHighScoreStartsWithTheSlowPoisonInterval() throws Exception {
        startStopped(0);
        // 120 points raises poisonCounterDec to 210; the next game must start it at 0 again.
        game.addScore(120);
        assertEquals(210, game.poisonCounterDec);
        game.time = 1;
        game.startCanvas();
        waitFor(() -> game.mode == 10 && game.winCounter == 0);
        key(android.view.KeyEvent.KEYCODE_BACK);
        waitFor(() -> game.mode == 0);
        startGame(0);
        assertEquals(0, game.poisonCounterDec);
    }

    @Test
    public void survivalRecordIsKeptBesideTheTimeRecord() throws Exception {
        launchToMenu(0, 0);
        State state = game.state;
        // A saved time record of 4 must outlast a survival round, which writes only the other
        // record.
        game.recordMode1 = 4;
        state.saveGame(State.RS_LOADSAVE);
        startGame(1);
        assertEquals(4, game.recordMode1);
        stopLoop();
        placeObject(0, game.OBJ_HUBA, 120, 150, 0);
        sliceRow(150);
        // With one life left, the sliced poison ends the round at once, giving mode 10.
        game.playerLife = 1;
        placeObject(0, game.OBJ_POISON, 120, 150, 0);
        sliceRow(150);
        assertEquals(10, game.mode);
        // Both fields are zeroed before loadGame, so the values asserted next can only come from
        // the store.
        game.recordMode1 = 0;
        game.recordMode2 = 0;
        state.loadGame(State.RS_LOADSAVE);
        assertEquals(4, game.recordMode1);
        assertEquals(1, game.recordMode2);
        // the right soft key leaves the table too
        game.startCanvas();
        key(android.view.KeyEvent.KEYCODE_BACK);
        waitFor(() -> game.mode == 0);
    }
}
