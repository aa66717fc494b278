import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A level's grid of map codes, drawn with the tile images through a view. Codes 40 and up are
 * markers, not tiles: each 'E' (40) is a walker spawn point and every other upper-case code
 * (41-61) is an enemy spawn.
 */
public final class Painter {
    /**
     * The codes the sprites stand on; GameScreen sets them for each level.
     */
    public byte[] solidTiles;
    /**
     * x in pixels of each spawn point, in map order.
     */
    public int[] spawnX;
    public int spawnCount;
    /**
     * {x, y} in pixels of each enemy spawn, in map order.
     */
    public int[][] enemySpawns;
    public int enemyCount;
    public int viewX;
    public int viewY;
    private int columns;
    private int rows;
    private int tileWidth;
    private int tileHeight;
    private int viewWidth;
    private int viewHeight;
    private Image[] tiles;
    private byte[] map;

    /**
     * reserved is unused.
     */
    public Painter(int columns, int rows, Image[] tiles, int tileWidth, int tileHeight, int viewX, int viewY, byte[] map, int viewWidth, int viewHeight, int reserved) {
        this.columns = columns;
        this.rows = rows;
        this.tiles = tiles;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.viewX = viewX;
        this.viewY = viewY;
        this.map = map;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.spawnX = new int[map.length];
        this.enemySpawns = new int[map.length][];
        for (int i = 0; i < map.length; i++) {
            if (map[i] == 40) {
                this.spawnX[this.spawnCount++] = i % columns * tileWidth;
            } else if (map[i] > 40 && map[i] <= 61) {
                this.enemySpawns[this.enemyCount++] = new int[]{i % columns * tileWidth, i / columns * tileHeight};
            }
        }
    }

    /**
     * Draws the tiles that fall in the view. Code 0 and codes with no tile image are left out.
     */
    public final void paint(Graphics g) {
        for (int row = this.viewY / this.tileHeight; row < this.rows && row * this.tileHeight < this.viewY + this.viewHeight; row++) {
            for (int col = this.viewX / this.tileWidth; col < this.columns && col * this.tileWidth < this.viewX + this.viewWidth; col++) {
                int code = this.map[row * this.columns + col];
                if (code > 0 && code < this.tiles.length && this.tiles[code] != null) {
                    g.drawImage(this.tiles[code], col * this.tileWidth - this.viewX, row * this.tileHeight - this.viewY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Puts the view's centre on (cx, cy), kept inside the map.
     */
    public final void scrollTo(int cx, int cy) {
        this.viewX = Math.max(0, Math.min(cx - this.viewWidth / 2, this.columns * this.tileWidth - this.viewWidth));
        this.viewY = Math.max(0, Math.min(cy - this.viewHeight / 2, this.rows * this.tileHeight - this.viewHeight));
    }

    /**
     * The sprites probe the ground at y + 1.5 h - 10, which for the hero and the walkers (26 high)
     * is 29 pixels under their feet.
     */
    public static final int PROBE_DEPTH = 29;

    /**
     * Returns the first non-zero code, from the left, in the box w wide and h high at map pixels
     * (x, y - PROBE_DEPTH), so that a probe finds the tile at the sprite's feet; 0 where the box is
     * empty or outside the map.
     */
    public final byte tileAt(int x, int y, int w, int h) {
        y -= PROBE_DEPTH;
        for (int col = Math.max(x, 0) / this.tileWidth; col < this.columns && col * this.tileWidth < x + w; col++) {
            for (int row = Math.max(y, 0) / this.tileHeight; row < this.rows && row * this.tileHeight < y + h; row++) {
                if (this.map[row * this.columns + col] != 0) {
                    return this.map[row * this.columns + col];
                }
            }
        }
        return 0;
    }

    /**
     * Called once a tick by the game loop; the map has nothing to animate.
     */
    public final void update(boolean reserved) {
    }
}
