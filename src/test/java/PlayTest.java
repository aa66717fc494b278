/*
 * Plays level 1 in the phone: walking, jumping, the knife, ducking, aiming and toggled fire, then
 * spawn markers, kills worth points, and a shot and a fall that cost lives. Test b reuses the play
 * that a leaves, so name order matters. count and heroShotFlying read the shared sprite list under
 * its lock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    /**
     * The check compares exact classes, so subclasses of kind are not counted.
     */
    static int count(Class kind) {
        int n = 0;
        // The list is walked under its lock, so its size and elements are read together while the
        // game thread runs.
        synchronized (GameScreen.sprites) {
            for (int i = 0; i < GameScreen.sprites.size(); i++) {
                if (GameScreen.sprites.elementAt(i).getClass() == kind) n++;
            }
        }
        return n;
    }

    /**
     * A BossBullet with fromPlayer set is the hero's shot; the same class carries enemy shots.
     */
    static boolean heroShotFlying() {
        synchronized (GameScreen.sprites) {
            for (int i = 0; i < GameScreen.sprites.size(); i++) {
                if (GameScreen.sprites.elementAt(i) instanceof BossBullet && ((Sprite) GameScreen.sprites.elementAt(i)).fromPlayer) return true;
            }
        }
        return false;
    }

    @Test
    public void aKeysWalkJumpDuckAimAndShoot() throws Exception {
        GameScreen game = Phone.newGame();
        HeroSprite hero = GameScreen.player;
        int x = hero.posX;
        Phone.hold(Canvas.KEY_NUM6, 6);
        assertTrue("walks right", hero.posX > x);
        // Facing 94 is right and 93 is left.
        assertEquals(94, GameScreen.facing);
        x = hero.posX;
        Phone.hold(game.getKeyCode(Canvas.LEFT), 3);
        assertTrue("walks left", hero.posX < x);
        assertEquals(93, GameScreen.facing);
        // Two ticks let the walk stop before the position is read, so the next three ticks must
        // leave it unchanged.
        Phone.ticks(2);
        x = hero.posX;
        Phone.ticks(3);
        assertEquals("stops when let go", x, hero.posX);

        int y = hero.posY;
        Phone.press(Canvas.KEY_NUM0);
        Phone.waitFor("the jump", () -> hero.posY < y);
        Phone.waitFor("the landing", () -> !hero.airborne && !hero.falling && hero.posY == y);

        // A walker close in front: fire draws the knife and downs it instead. A walker standing
        // behind the hero is spared.
        GameScreen.facing = 94;
        // A walker 25 px in front is within knife range. The one 16 px behind is turned with
        // direction 0 and must stay unharmed.
        WalkerSprite walker = new WalkerSprite(hero.posX + 25, hero.posY - 20, 3200, 240, 18);
        WalkerSprite behind = new WalkerSprite(hero.posX - 16, hero.posY - 20, 3200, 240, 18);
        behind.direction = 0;
        GameScreen.sprites.add(walker);
        GameScreen.sprites.add(behind);
        // noFire marks a walker close enough for the knife, and the wait also lines the walker
        // behind up with the hero vertically.
        Phone.waitFor("the walker close", () -> GameScreen.noFire && Math.abs(behind.worldTop - hero.worldTop) < 5);
        Phone.press(Canvas.KEY_NUM5);
        assertFalse(GameScreen.firing);
        Phone.waitFor("the knife", () -> walker.state > 0);
        Phone.waitFor("the walker gone", () -> !GameScreen.sprites.contains(walker));
        assertEquals("the walker behind spared", 0, behind.state);
        GameScreen.sprites.removeElement(behind);

        game.keyPressed(Canvas.KEY_NUM8);
        Phone.waitFor("ducking", () -> hero.frame == 10 || hero.frame == 20);
        Phone.press(Canvas.KEY_NUM0);
        // Jumping while ducked drops the hero 15 px instead.
        assertEquals("drops down", y + 15, hero.posY);
        game.keyReleased(Canvas.KEY_NUM8);

        game.keyPressed(game.getKeyCode(Canvas.UP));
        // Animation state 6 is aiming up.
        assertEquals("aims up", 6, hero.animState);
        game.keyReleased(game.getKeyCode(Canvas.UP));

        Phone.press(Canvas.KEY_NUM5);
        // The first 5 turns firing on, and the fire key turns it off again.
        assertTrue(GameScreen.firing);
        Phone.waitFor("a shot", PlayTest::heroShotFlying);
        Phone.press(game.getKeyCode(Canvas.FIRE));
        assertFalse("fire toggles", GameScreen.firing);

    }

    @Test
    public void bEnemiesComeShotsKillThemAndShotsAndFallsCostLives() throws Exception {
        // If a left the game in play, this test goes on from there; otherwise it starts a new
        // game.
        GameScreen game = Phone.game != null && Phone.game.screen == 90 ? Phone.game : Phone.newGame();
        HeroSprite hero = GameScreen.player;
        hero.invulnerable = 100000;
        int spawned = GameScreen.spawnIndex;
        // Starting 140 px before the next marker and walking right makes the game pass it and
        // spawn its enemies.
        hero.posX = GameScreen.tileMap.spawnX[spawned] - 140;
        game.keyPressed(Canvas.KEY_NUM6);
        Phone.waitFor("the next spawn marker", () -> GameScreen.spawnIndex > spawned);
        game.keyReleased(Canvas.KEY_NUM6);
        assertTrue("a walker", count(WalkerSprite.class) > 0);
        assertTrue("and on level 1 a monster", count(Monster.class) > 0);

        // On firm ground at x 300, out of the enemies' reach for now.
        hero.posX = 300;
        Phone.waitFor("standing", () -> hero.onGround && hero.velY == 0);
        GameScreen.facing = 94;
        int score = GameScreen.score;
        WalkerSprite walker = new WalkerSprite(hero.posX + 60, hero.posY - 20, 3200, 240, 18);
        GameScreen.sprites.add(walker);
        // This press turns firing on. Firing stays on while ducking under the monster, and the
        // press after that turns it off.
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the walker shot", () -> !GameScreen.sprites.contains(walker));
        // The check uses at least, since other enemies shot meanwhile add points too.
        assertTrue("+100", GameScreen.score >= score + 100);

        score = GameScreen.score;
        Monster monster = new Monster(hero.posX + 50, 50, 3200, 240, 18);
        GameScreen.sprites.add(monster);
        game.keyPressed(Canvas.KEY_NUM8);
        Phone.waitFor("the monster down", () -> monster.health <= 0);
        game.keyReleased(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM5);
        assertTrue("it bursts", count(Explosion.class) > 0);
        Phone.waitFor("the monster gone", () -> !GameScreen.sprites.contains(monster));
        assertTrue("+150", GameScreen.score >= score + 150);

        hero.invulnerable = 0;
        int lives = GameScreen.lives;
        // A shot with fromPlayer false, placed on the hero, hits him once his invulnerability is
        // 0.
        GameScreen.sprites.add(new BossBullet(hero.posX + 4, hero.posY + 4, 128, 128, 0, 0, 4, false, 1, 2));
        Phone.waitFor("the hit", () -> hero.state > 0);
        assertEquals(lives - 1, GameScreen.lives);
        Phone.waitFor("the hero back", () -> hero.state == 0);
        // After the hit the hero comes back 30 px past the last threshold he crossed, at x 200.
        assertEquals("at the last threshold behind him", 200 + 30, hero.posX);

        Phone.waitFor("standing", () -> hero.onGround && hero.velY == 0);
        // Moving the hero to y 200 makes him fall, which costs a second life.
        hero.posY = 200;
        Phone.waitFor("the fall", () -> hero.state > 0);
        assertEquals(lives - 2, GameScreen.lives);
    }
}
