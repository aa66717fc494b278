import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoreTest {

    /**
     * To the high-score page from the main menu, then Update as the soft key gives it.
     */
    static GameScreen update() throws Exception {
        GameScreen game = Phone.start();
        if (GameScreen.subScreen != 50) {
            Phone.menu();
            Phone.press(Canvas.KEY_NUM8);
            Phone.press(Canvas.KEY_NUM5);
            Phone.waitFor("the high-score page", () -> GameScreen.subScreen == 50 && GameScreen.inputEnabled);
        }
        Phone.midlet.commandAction(MainMidlet.updateCommand, game);
        Phone.waitFor("the page again", () -> game.screen == 12 && GameScreen.subScreen == 50 && GameScreen.inputEnabled);
        return game;
    }

    @Test
    public void aUpdateWithNoServerShowsTheErrorUntilAKey() throws Exception {
        GameScreen game = update();
        assertTrue(game.showError);
        assertEquals("Connection error. Please try again", game.statusMessage);
        assertEquals("nothing saved", 0, game.progress.rank);
        Phone.press(Canvas.KEY_NUM1);
        assertFalse(game.showError);
        assertEquals(50, GameScreen.subScreen);
    }

    @Test
    public void bUpdatePostsTheLastScoreAndSavesTheRankAndTable() throws Exception {
        Process server = Phone.startServer();
        try {
            assertEquals("1|rival|1|rival|5000|", Phone.post("uid=rival&sc=5000&total=5"));
            Phone.start().progress.save(1500, -1, 0, 0, 0, 0, 0, "");
            GameScreen game = update();
            assertFalse(game.statusMessage, game.showError);
            assertEquals(2, game.progress.rank);
            assertEquals("1|player1|2|rival|5000|player1|1500|", game.progress.scoreTable);
            assertEquals("rival", game.parsedSave[2][0]);
            assertEquals("1500", game.parsedSave[3][1]);
            assertEquals("kept in the store", 2, new GameProgress().rank);
        } finally {
            server.destroy();
        }
    }
}
