import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the .p and .d resources and cuts images out of them. A .p file is a palette of R, G, B
 * byte triples. A .d file holds frames of w x h one-byte palette indices, row by row, frame k
 * starting at byte k * w * h; index 0 is transparent.
 */
public final class ImageLoader {

    /**
     * A missing resource throws NullPointerException.
     */
    public static byte[] loadBytes(String name) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            InputStream is = ImageLoader.class.getResourceAsStream(name);
            byte[] buffer = new byte[1024];
            for (int n = is.read(buffer); n > 0; n = is.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            is.close();
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
        return bytes.toByteArray();
    }

    /**
     * colours is the palette's entry count, and a and b are reserved. Bit 4 of transform mirrors
     * the frame left to right; its low two bits then turn it that many quarter turns clockwise,
     * so 1 and 3 swap width and height.
     */
    public static Image createImage(int w, int h, int colours, byte[] data, byte[] palette, int a, int transform, int frame, int b) {
        int[] rgb = new int[w * h];
        int start = frame * w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int index = data[start + y * w + ((transform & 4) != 0 ? w - 1 - x : x)] & 0xff;
                if (index != 0) {
                    rgb[y * w + x] = 0xff000000 | (palette[index * 3] & 0xff) << 16 | (palette[index * 3 + 1] & 0xff) << 8 | palette[index * 3 + 2] & 0xff;
                }
            }
        }
        for (int turn = transform & 3; turn > 0; turn--) {
            // Pixel (x, y) of a w x h frame goes to (h - 1 - y, x) of the turned h x w one.
            int[] turned = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    turned[x * h + h - 1 - y] = rgb[y * w + x];
                }
            }
            rgb = turned;
            int width = w;
            w = h;
            h = width;
        }
        return Image.createRGBImage(rgb, w, h, true);
    }
}
