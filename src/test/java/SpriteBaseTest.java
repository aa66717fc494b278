/*
 * Unit tests for SpriteBase: how it orders sprites by layer and how findTarget finds the first
 * sprite that overlaps a given one. Every sprite here has a 10 x 10 hit box.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SpriteBaseTest {

    static Sprite sprite(int layer, int x, int y) {
        Sprite sprite = new Sprite();
        sprite.layer = layer;
        sprite.worldLeft = x;
        sprite.worldTop = y;
        sprite.hitWidth[0] = 10;
        sprite.hitHeight[0] = 10;
        return sprite;
    }

    @Test
    public void keepsTheHigherLayersFirstAndTheHeroLast() {
        SpriteBase sprites = new SpriteBase();
        Sprite hero = sprite(1, 0, 0), bullet = sprite(4, 0, 0), walker = sprite(12, 0, 0), monster = sprite(13, 0, 0), second = sprite(4, 0, 0);
        sprites.add(hero);
        sprites.add(bullet);
        sprites.add(walker);
        sprites.add(monster);
        sprites.add(second);
        // The order runs from the highest layer down, so the hero, on layer 1, comes last.
        assertSame(monster, sprites.elementAt(0));
        assertSame(walker, sprites.elementAt(1));
        // The two layer-4 sprites stay in the order they were added.
        assertSame("equal layers keep their order", bullet, sprites.elementAt(2));
        assertSame(second, sprites.elementAt(3));
        assertSame(hero, sprites.elementAt(4));
    }

    @Test
    public void findTargetGivesTheFirstSpriteHitOrMinusOne() {
        SpriteBase sprites = new SpriteBase();
        Sprite shot = sprite(4, 20, 20);
        sprites.add(sprite(13, 0, 0));
        sprites.add(shot);
        // The layer-13 box spans 0 to 10 and misses the shot at 20 to 30, and the shot does not
        // count itself.
        assertEquals("only itself overlaps", -1, sprites.findTarget(shot));
        sprites.add(sprite(12, 25, 25));
        sprites.add(sprite(1, 22, 22));
        // The list is now layers 13, 12, 4, 1. The layer-12 box at 25 overlaps the shot first, at
        // index 1, ahead of the hero's box at 22.
        assertEquals(1, sprites.findTarget(shot));
        // A box at 35 only touches the edge of the layer-12 box, which ends at 35, so touching
        // does not count as a hit.
        assertEquals("edges touching only", -1, sprites.findTarget(sprite(4, 35, 35)));
    }
}
