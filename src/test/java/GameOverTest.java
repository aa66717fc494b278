/*
 * Ends a game with a shot at the hero on his last life. With continues left, the prompt's YES
 * restarts the level with 10 lives and one continue fewer. NO, or having no continues at all,
 * stores the score as the last one, clears the checkpoint to level -1 and opens the high-score
 * page (screen 12, sub-screen 50).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameOverTest {

    /**
     * Takes the last life with an enemy shot and waits for the game to be over.
     */
    static void lastLife() throws Exception {
        GameScreen.lives = 1;
        HeroSprite hero = GameScreen.player;
        // The hero must be idle, not invulnerable and not falling, so that the shot takes the
        // life.
        Phone.waitFor("the hero ready", () -> hero.state == 0 && hero.invulnerable == 0 && hero.velY == 0);
        // A zero-speed shot placed 4 pixels into the hero, with the same trailing arguments as an
        // Enemy's shot.
        GameScreen.sprites.add(new BossBullet(hero.posX + 4, hero.posY + 4, 128, 128, 0, 0, 4, false, 1, 2));
        Phone.waitFor("Game Over", () -> GameScreen.gameOver);
        assertEquals(0, GameScreen.lives);
    }

    @Test
    public void theContinuePromptRestartsTheLevelOrEndsTheGame() throws Exception {
        GameScreen game = Phone.newGame();
        lastLife();
        Phone.waitFor("the continue prompt", () -> GameScreen.continuePrompt);
        // 6 flips the choice whichever option was selected, and LEFT then returns to option 0,
        // YES.
        int option = game.selectedOption;
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(1 - option, game.selectedOption);
        if (game.selectedOption != 0) {
            Phone.press(game.getKeyCode(Canvas.LEFT));
        }
        Phone.press(Canvas.KEY_NUM5);
        assertEquals("YES", 10, GameScreen.lives);
        // 2 is one fewer than the 3 continues a new game starts with.
        assertEquals(2, GameScreen.continues);
        assertFalse(GameScreen.gameOver);
        assertEquals("the level again", 1, GameScreen.level);
        assertEquals(0, GameScreen.player.posX);

        lastLife();
        Phone.waitFor("the continue prompt", () -> GameScreen.continuePrompt);
        Phone.press(Canvas.KEY_NUM6);
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the high-score page", () -> game.screen == 12 && GameScreen.subScreen == 50);
        assertEquals("NO: the final score saved", GameScreen.score, game.progress.scores[1]);
        assertEquals("nothing to continue", -1, game.progress.level);
    }

    @Test
    public void withNoContinuesLeftGameOverOpensTheHighScores() throws Exception {
        GameScreen game = Phone.newGame();
        GameScreen.continues = 0;
        GameScreen.score = 700;
        lastLife();
        Phone.waitFor("the high-score page", () -> game.screen == 12 && GameScreen.subScreen == 50);
        assertFalse(GameScreen.continuePrompt);
        assertTrue(game.progress.scores[1] >= 700);
        assertEquals(-1, game.progress.level);
    }
}
