/*
 * Saves a checkpoint, restarts, and checks that Continue restores each of its fields, while New
 * Game on the same menu starts at level 1 with fresh lives, score and continues.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void continueRestoresTheCheckpointAfterARestartAndNewGameStartsAfresh() throws Exception {
        GameScreen game = Phone.menu();
        // Level 3 rather than -1 marks a game to continue, and the values differ from one another
        // so each restored field can be told apart.
        game.progress.save(1200, 3, 4, 2500, 300, 2, 0, "");
        Phone.restart();
        game = Phone.menu();
        Phone.press(Canvas.KEY_NUM5);
        assertEquals("Continue or New Game", true, GameScreen.continueMode);
        // In this choice index 0 is Continue and index 1 is New Game, as the second run shows.
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(1, game.menuIndex);
        Phone.press(Canvas.KEY_NUM2);
        assertEquals(0, game.menuIndex);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(3, GameScreen.level);
        assertEquals(4, GameScreen.lives);
        assertEquals(2500, GameScreen.score);
        assertEquals(300, GameScreen.playTime);
        assertEquals(2, GameScreen.continues);
        Phone.briefingToPlay();
        assertEquals("level 3 in play", 3, GameScreen.level);

        Phone.menu();
        Phone.press(Canvas.KEY_NUM5);
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(1, GameScreen.level);
        assertEquals(10, GameScreen.lives);
        assertEquals(0, GameScreen.score);
        assertEquals(3, GameScreen.continues);
    }
}
