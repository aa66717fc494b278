/*
 * Saves twice and reads the record back in a new object, checking each field and that the highest
 * score survives a lower last score.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameProgressTest {

    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    @Test
    public void savesAndReadsBackKeepingTheHighestScore() {
        GameProgress progress = new GameProgress();
        assertEquals("nothing stored yet", -1, progress.level);
        progress.save(500, 3, 7, 2400, 310, 2, 4, "1|a|4|b|900");
        // Last 300 is below 500, so scores[0] stays 500 while every other field takes this second
        // save's values.
        progress.save(300, 4, 6, 2600, 400, 1, 5, "1|a|5|");

        GameProgress read = new GameProgress();
        assertEquals("highest", 500, read.scores[0]);
        assertEquals("last", 300, read.scores[1]);
        assertEquals(4, read.level);
        assertEquals(6, read.lives);
        assertEquals(2600, read.score);
        assertEquals(400, read.time);
        assertEquals(1, read.continues);
        assertEquals(5, read.rank);
        assertEquals("1|a|5|", read.scoreTable);
    }
}
