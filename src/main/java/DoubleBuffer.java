/*
 * Draws a background through a Painter, either straight onto the target Graphics on each draw or
 * once into an offscreen image that is then copied at scrollX and scrollY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DoubleBuffer {
    public int scrollX;
    public int scrollY;
    public int width;
    public int totalWidth;
    public Graphics graphics;
    public Image bufferImage;
    public Painter painter;
    public boolean buffered;

    public DoubleBuffer(int width, int height, int totalWidth, int reserved, Painter painter, boolean buffered) {
        this.width = width;
        this.scrollX = 0;
        this.scrollY = 0;
        this.totalWidth = totalWidth;
        this.buffered = buffered;
        this.painter = painter;
        if (buffered) {
            // The painter runs once here, so the buffered image keeps what was painted at
            // construction.
            this.bufferImage = Image.createImage(width, height);
            this.graphics = this.bufferImage.getGraphics();
            this.paintBuffer();
        }

    }

    private void paintBuffer() {
        this.painter.paint(this.graphics);
    }

    public final void draw(Graphics g) {
        if (!this.buffered) {
            this.graphics = g;
            this.paintBuffer();
        } else {
            // A second copy one width to the right fills the gap while scrollX is below totalWidth
            // minus width: width 128, totalWidth 256 and scrollX 100 draw at 100 and 228.
            if (this.scrollX < this.totalWidth - this.width) {
                g.drawImage(this.bufferImage, this.scrollX, this.scrollY, 20);
                g.drawImage(this.bufferImage, this.scrollX + this.width, this.scrollY, 20);
            } else {
                g.drawImage(this.bufferImage, this.scrollX, this.scrollY, 20);
            }

        }
    }
}
