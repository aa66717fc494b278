/**
 * Runs the update of every sprite in the list, drops those whose result has bit 1 set, and applies
 * hit effects when a BossBullet or Boss finds a target through findTarget. Hit handling tells
 * sprites apart by exact runtime class, compared against one sample instance of each type made
 * when the manager is built. It changes the health, frame, state and velocity of the two sprites
 * and shared GameScreen values such as lives and explosionBurst. resolveHit always returns false,
 * and updateAll ignores its result.
 */
public final class SpriteManager extends SpriteBase {
    private boolean resolveHit(int attackerIndex, int targetIndex) {
        Sprite attacker = (Sprite) elementAt(attackerIndex);
        Sprite target = (Sprite) elementAt(targetIndex);
        Class attackerClass = attacker.getClass();
        Class targetClass = target.getClass();
        if (attackerClass == this.bulletClass) {
            if (attacker.fromPlayer) {
                // Frames 4 and 9 are the hit frames, so a walker already hit is skipped; frames 0
                // to 3 switch to 4 and higher frames to 9.
                if (targetClass == this.walkerClass && target.frame != 4 && target.frame != 9) {
                    attacker.health = 0;
                    target.velX = 0;
                    target.state = 1;
                    if (target.frame <= 3) {
                        target.frame = 4;
                    } else {
                        target.frame = 9;
                    }
                } else if (targetClass == this.monsterClass) {
                    attacker.health = 0;
                    // Health stops at 0, and the explosion is placed at an offset from the
                    // monster's spawn point.
                    if (target.health > 0) {
                        --target.health;
                    }

                    if (target.health <= 0) {
                        GameScreen.sprites.add(new Explosion(target.spawnX + 8, target.spawnY - 15, 128, 128, 3));
                    }
                } else if (targetClass == this.bossClass) {
                    target.hitTimer = 1;
                    attacker.health = 0;
                    if (GameScreen.level != 3) {
                        if (target.health > 0) {
                            --target.health;
                        }

                        if (target.health <= 0) {
                            // On levels other than 1, 2 and 5 no burst is set here.
                            if (GameScreen.level == 1) {
                                GameScreen.explosionBurst = new int[]{target.spawnX, target.spawnY + 20, 50, 110, 8};
                            } else if (GameScreen.level == 2) {
                                GameScreen.explosionBurst = new int[]{target.spawnX - 20, target.spawnY - 20, 63, 60, 8};
                            } else if (GameScreen.level == 5) {
                                GameScreen.explosionBurst = new int[]{target.spawnX, target.spawnY, 60, 90, 8};
                            }
                        }
                    } else {
                        // On level 3 the boss has a second stage: reaching 18 health resets its
                        // phase and bursts at its offset point, and reaching 0 bursts again, so a
                        // boss with 20 health hits 18 on the second shot.
                        if (target.health > 0) {
                            --target.health;
                        }

                        if (target.health == 18) {
                            target.phase = 0;
                            GameScreen.explosionBurst = new int[]{target.spawnX + target.offsetX, target.spawnY + target.offsetY, 80, 50, 3};
                        } else if (target.health == 0) {
                            GameScreen.explosionBurst = new int[]{target.spawnX, target.spawnY - 30, 50, 70, 8};
                        }
                    }
                }
            } else if (targetClass == this.heroClass && target.frame != 11 && target.frame != 17 && target.frame != 19 && target.frame != 21 && !target.immune && target.invulnerable == 0) {
                // The bullet is spent even when the hero is already in state 1, but a life is lost
                // only from state 0, which also stops the hero and firing.
                attacker.health = 0;
                if (target.state == 0) {
                    --GameScreen.lives;
                    target.state = 1;
                    target.velX = 0;
                    target.velY = 0;
                    GameScreen.firing = false;
                }
            }
        } else if (attackerClass == this.bossClass && targetClass == this.heroClass && target.frame != 11 && target.frame != 17 && target.frame != 19 && target.frame != 21 && target.invulnerable == 0 && target.state == 0) {
            // Touching the boss costs a life under the same frame and invulnerable checks as a
            // bullet, but immune is not tested and the boss itself is not changed.
            --GameScreen.lives;
            target.state = 1;
            target.velX = 0;
            target.velY = 0;
            GameScreen.firing = false;
        }

        return false;
    }

    /**
     * Each field holds the runtime class of one instance made at construction.
     */
    private Class heroClass = (new HeroSprite()).getClass();
    /**
     * The checks compare with ==, so a subclass of any of these classes matches none of them.
     */
    private Class bulletClass = (new BossBullet()).getClass();
    private Class walkerClass = (new WalkerSprite()).getClass();
    private Class bossClass = (new Boss()).getClass();
    private Class monsterClass = (new Monster()).getClass();

    public final void updateAll() {
        int index = 0;
        // size is read on every pass, so removals during the loop are taken into account.
        while (index < this.size()) {
            try {
                int result;
                Sprite sprite;
                if (((result = (sprite = (Sprite) this.elementAt(index)).update()) & 1) == 1) {
                    // After removal the next sprite shifts into this index, so the index is not
                    // advanced.
                    this.removeElementAt(index);
                    continue;
                }
                // result now holds the target index; a negative value means no target.
                if ((sprite.getClass() == this.bulletClass || sprite.getClass() == this.bossClass) && (result = this.findTarget(sprite)) >= 0) {
                    this.resolveHit(index, result);
                }
                index++;
            } catch (Exception e) {
                // A sprite whose update or hit handling throws stays in the list and is skipped
                // for this pass.
                index++;
            }
        }
    }

}
