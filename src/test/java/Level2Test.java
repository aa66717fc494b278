/*
 * On level 2, checks that each enemy marker yields one Enemy at its x, on ground at or below the
 * marker. It then checks that the hero hidden at x 395 takes no harm and is not spotted, and that
 * in the open a walker raises the alert at a cost of 100 points.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order lets b and c reuse level 2, still in play on screen 90, from an earlier test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Level2Test {

    static GameScreen level2() throws Exception {
        return GameScreen.level == 2 && Phone.game.screen == 90 ? Phone.game : Phone.continueAt(2);
    }

    @Test
    public void aTheMapsEnemiesStandAtTheirMarkers() throws Exception {
        level2();
        Painter map = GameScreen.tileMap;
        assertTrue(map.enemyCount > 0);
        Phone.waitFor("the enemies placed", () -> !Phone.game.spawnPending && PlayTest.count(Enemy.class) == map.enemyCount);
        int placed = 0;
        // Holding the list's lock keeps size and elementAt consistent across the walk.
        synchronized (GameScreen.sprites) {
            for (int i = 0; i < GameScreen.sprites.size(); i++) {
                if (GameScreen.sprites.elementAt(i) instanceof Enemy) {
                    Enemy enemy = (Enemy) GameScreen.sprites.elementAt(i);
                    // Enemies share a layer, and add keeps same-layer sprites in the order they
                    // were added, so the nth Enemy found is compared with the nth spawn in map
                    // order.
                    assertEquals(map.enemySpawns[placed][0], enemy.spawnX);
                    // The Enemy constructor moves it down until it stands, so its y can only grow.
                    assertTrue("on the ground below its marker", enemy.spawnY >= map.enemySpawns[placed][1]);
                    placed++;
                }
            }
        }
    }

    /**
     * The hero, kept from harm, standing at the hiding spot at x 395 on level 2.
     */
    static HeroSprite atHidingSpot() throws Exception {
        level2();
        HeroSprite hero = GameScreen.player;
        // The hero is kept from harm while moving to the spot, and this is cleared before the
        // shot.
        hero.invulnerable = 100000;
        hero.posX = 395;
        Phone.waitFor("standing at the hiding spot", () -> GameScreen.atHidingSpot && hero.velY == 0);
        return hero;
    }

    @Test
    public void bHiddenTheHeroIsNeitherHitNorSeen() throws Exception {
        HeroSprite hero = atHidingSpot();
        Phone.press(Phone.game.getKeyCode(Canvas.UP));
        assertTrue("hidden", hero.immune);

        hero.invulnerable = 0;
        int lives = GameScreen.lives;
        BossBullet shot = new BossBullet(hero.posX + 4, hero.posY + 4, 128, 128, 0, 0, 4, false, 1, 2);
        GameScreen.sprites.add(shot);
        WalkerSprite walker = new WalkerSprite(hero.posX + 45, hero.posY - 20, 3200, 240, 18);
        GameScreen.sprites.add(walker);
        // 75 ticks leave time for the shot to land and for the walker to look.
        Phone.ticks(75);
        assertEquals("the shot passes", lives, GameScreen.lives);
        assertEquals(0, hero.state);
        assertFalse("the walker holds fire", walker.hitTarget);
        assertFalse(GameScreen.alert);
    }

    @Test
    public void cAWalkerThatSeesTheHeroRaisesTheAlert() throws Exception {
        HeroSprite hero = atHidingSpot();
        Phone.press(Canvas.KEY_NUM6);
        assertFalse("in the open", hero.immune);
        GameScreen.score = 500;
        GameScreen.sprites.add(new WalkerSprite(hero.posX + 45, hero.posY - 20, 3200, 240, 18));
        Phone.waitFor("the alert", () -> GameScreen.alert);
        // The alert takes 100 points: 500 becomes 400.
        assertEquals("100 points taken", 400, GameScreen.score);
        assertTrue(GameScreen.alertTicks > 0);
    }
}
