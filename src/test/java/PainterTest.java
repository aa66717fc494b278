/*
 * Unit tests for Painter on a 4 x 3 map: where it finds spawn markers, which ground code tileAt
 * reports under a box, and how scrollTo keeps the view inside the map.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PainterTest {
    /**
     * 4 x 3 cells of 16 px: a walker spawn (E, 40) at column 1 and 3 of row 0, an enemy spawn
     * (F, 41) at column 2 of row 1, ground codes 5 and 7 on row 2.
     */
    static final byte[] MAP = {0, 40, 0, 40, 0, 0, 41, 0, 5, 0, 7, 7};

    static Painter painter() {
        // The two 32s are the view's width and height, as the clamps to 64 - 32 and 48 - 32 show.
        return new Painter(4, 3, new Image[8], 16, 16, 0, 0, MAP, 32, 32, 10);
    }

    @Test
    public void readsTheMarkersInMapOrder() {
        Painter painter = painter();
        assertEquals(2, painter.spawnCount);
        // Marker X is column times 16: columns 1 and 3 give 16 and 48.
        assertEquals(16, painter.spawnX[0]);
        assertEquals(48, painter.spawnX[1]);
        assertEquals(1, painter.enemyCount);
        // Column 2 and row 1 give the pair {32, 16}.
        assertArrayEquals(new int[]{32, 16}, painter.enemySpawns[0]);
    }

    @Test
    public void tileAtGivesTheFirstCodeFromTheLeftOfTheBoxAtTheFeet() {
        Painter painter = painter();
        // A box whose foot y, less PROBE_DEPTH, is 32 reaches row 2, while at 31 it stays on row
        // 1, which is empty.
        assertEquals("a probe 29 pixels under feet on row 2", 5, painter.tileAt(0, 32 + Painter.PROBE_DEPTH, 1, 1));
        assertEquals("feet above row 2", 0, painter.tileAt(0, 31 + Painter.PROBE_DEPTH, 1, 1));
        assertEquals("an empty cell", 0, painter.tileAt(20, 69, 1, 1));
        // The span 20 to 35 crosses from empty column 1 into column 2, code 7.
        assertEquals("a span reaching the next cell", 7, painter.tileAt(20, 69, 16, 1));
        // The span 10 to 49 covers columns 0 to 3, and the scan from the left meets code 5 first.
        assertEquals("the left one of two", 5, painter.tileAt(10, 69, 40, 1));
        // The span -10 to 1 still reaches column 0.
        assertEquals("a span starting left of the map", 5, painter.tileAt(-10, 69, 12, 1));
        assertEquals("wholly left of the map", 0, painter.tileAt(-20, 69, 10, 1));
        assertEquals("below the map", 0, painter.tileAt(0, 77, 64, 1));
        assertEquals("above the map", 0, painter.tileAt(0, 10, 64, 10));
        assertEquals("right of the map", 0, painter.tileAt(64, 69, 10, 1));
    }

    @Test
    public void scrollToCentresTheViewInsideTheMap() {
        Painter painter = painter();
        painter.scrollTo(30, 25);
        // The view's left and top are the point minus half the view: 30 - 16 = 14 and 25 - 16 = 9.
        assertEquals(14, painter.viewX);
        assertEquals(9, painter.viewY);
        painter.scrollTo(5, 5);
        // Points near the origin clamp to 0, and far points clamp to the map size less the view.
        assertEquals(0, painter.viewX);
        assertEquals(0, painter.viewY);
        painter.scrollTo(100, 100);
        assertEquals(64 - 32, painter.viewX);
        assertEquals(48 - 32, painter.viewY);
    }
}
