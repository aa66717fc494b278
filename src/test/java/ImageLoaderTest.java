/*
 * Cuts frame 1 of a two-frame 3 x 2 strip with a four-colour palette and checks the pixels for
 * each mirror and turn transform.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageLoaderTest {
    static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff;
    /**
     * Entries 1 to 3 are red, green and blue; entry 0 is black but is never drawn.
     */
    static final byte[] PALETTE = {0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255};
    /**
     * Two frames of 3 x 2; frame 1 is 1 2 3 over 0 1 2.
     */
    static final byte[] FRAMES = {3, 3, 3, 3, 3, 3, 1, 2, 3, 0, 1, 2};

    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    static int[] pixels(int transform) {
        // Frame 1 starts at byte 1 * 3 * 2 = 6.
        Image image = ImageLoader.createImage(3, 2, 4, FRAMES, PALETTE, 0, transform, 1, 0);
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    @Test
    public void cutsTheFrameWithItsPaletteAndIndexZeroClear() {
        assertArrayEquals(new int[]{RED, GREEN, BLUE, 0, RED, GREEN}, pixels(0));
    }

    @Test
    public void mirrorsAndTurnsClockwise() {
        // Each row is reversed: 1 2 3 becomes 3 2 1, and 0 1 2 becomes 2 1 0.
        assertArrayEquals("mirrored", new int[]{BLUE, GREEN, RED, GREEN, RED, 0}, pixels(4));
        // A quarter turn makes 2 x 3: the bottom row becomes the left column.
        assertEquals(2, ImageLoader.createImage(3, 2, 4, FRAMES, PALETTE, 0, 1, 1, 0).getWidth());
        // The image is now 2 x 3: columns read bottom-up become rows, giving 0 1, 1 2 and 2 3.
        assertArrayEquals("turned once", new int[]{0, RED, RED, GREEN, GREEN, BLUE}, pixels(1));
        assertArrayEquals("turned three times", new int[]{BLUE, GREEN, GREEN, RED, RED, 0}, pixels(3));
        assertArrayEquals("turned twice", new int[]{GREEN, RED, 0, BLUE, GREEN, RED}, pixels(2));
        // The mirrored rows 3 2 1 over 2 1 0, turned half way, read back to front as 0 1 2 over 1
        // 2 3.
        assertArrayEquals("mirrored, then turned twice", new int[]{0, RED, GREEN, RED, GREEN, BLUE}, pixels(6));
    }

    @Test
    public void loadsAResourceWhole() {
        // 256 palette entries of 3 bytes, and 19 frames of 16 x 16; both are longer than the
        // 1024-byte read buffer.
        assertEquals(256 * 3, ImageLoader.loadBytes("/Unipal.p").length);
        assertEquals(19 * 16 * 16, ImageLoader.loadBytes("/Tile03.d").length);
    }
}
