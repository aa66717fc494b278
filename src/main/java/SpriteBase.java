import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The sprites on screen, kept in layer order: higher layers first, so paintAll paints the hero
 * (layer 1) last, on top of the rest.
 */
public class SpriteBase extends Vector {

    /**
     * A new sprite goes after every sprite of its own or a higher layer.
     */
    public final void add(Sprite sprite) {
        int index = 0;
        while (index < this.size() && ((Sprite) this.elementAt(index)).layer >= sprite.layer) {
            index++;
        }
        this.insertElementAt(sprite, index);
    }

    public final void paintAll(Graphics g) {
        for (int i = 0; i < this.size(); i++) {
            ((Sprite) this.elementAt(i)).paint(g);
        }
    }

    /**
     * Returns the index of the first sprite that sprite collides with, or -1.
     */
    public final int findTarget(Sprite sprite) {
        for (int i = 0; i < this.size(); i++) {
            if (sprite.collidesWith((Sprite) this.elementAt(i))) {
                return i;
            }
        }
        return -1;
    }
}
