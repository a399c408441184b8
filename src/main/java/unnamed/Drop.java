/*
 * Runs one launched item in a wave. activate takes a random Token kind from stage.numberSlots, and
 * reset places the drop at the background's bottom edge with launch values chosen by stage.world
 * and stage.level. paint moves it along its arc, draws it with its number and plays the hit
 * effect, while hit scores it, updates matching lane-0 marks and plays sounds. stage.unitSpeed
 * counts the drops launched in the wave. A drop falling back below the background returns its kind
 * to the pool, and the drop at the last index also picks the next world and starts a new wave.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.MainCanvas;
import com.fenvinix.title.SceneRunner;

public final class Drop {

    private MainCanvas game;
    private GameplayScreen stage;

    private AnimSprite sprite;
    private AnimSprite effect;
    private int x;
    private int y;
    /**
     * Vertical speed, negative upward, replaced each frame by what GameplayScreen.offsetSum
     * returns.
     */
    private float axisSpeed;
    private float g;
    private float speedX;
    private byte spkind;
    /**
     * Position in the current wave; the drop with index spawnLimit - 1 ends the wave.
     */
    private byte index;
    private byte type;
    private boolean isshow;
    private boolean isdie;
    private int getgoal = 10;
    private long fps;
    /**
     * Counts paints after the hit effect reaches its last entry; falling starts once it passes
     * stage.lives.
     */
    private int wtime;

    public Drop(final MainCanvas game, final GameplayScreen stage, final AnimSprite sprite, final AnimSprite effect, final byte index, final byte type) {
        this.game = game;
        this.stage = stage;
        this.sprite = sprite;
        this.effect = effect;
        this.index = index;
        this.type = type;
        // reset reads stage.world, stage.level and the sprite width, so these must be set before
        // construction.
        reset();
        // A higher table value makes launching more likely. For example, a value of 30 gives
        // getgoal 70, so activate() fires only on a roll above 70.
        getgoal = 100 - stage.monsterInterval[2][game.selectedOption * 5 + game.flag];
    }

    public final void paint(final Graphics graphics) {
        // A zero frame time is treated as 33, so effect.advance below still gets a positive step.
        if (stage.frameMillis == 0L) {
            fps = 33L;
        } else {
            fps = stage.frameMillis;
        }
        if (isshow) {
            if (!stage.gameOver) {
                if (sprite.sequence == 0) {
                    // x and y are ints, so each += truncates the float sum: with speedX 4 and
                    // axisSpeed -15 the drop moves 4 right and 15 up.
                    axisSpeed = GameplayScreen.offsetSum(x, y, g, speedX, axisSpeed);
                    x += speedX;
                    y += axisSpeed;
                } else if (sprite.sequence == 1) {
                    // After a hit, the drop waits in place until the effect ends and wtime passes
                    // stage.lives. It then drifts 1 pixel per paint in its travel direction while
                    // dropping 8.
                    if (effect.frameIndex >= effect.frame.length / 4 - 1) {
                        wtime++;
                    }
                    if (wtime > stage.lives) {
                        if (speedX > 0) {
                            x++;
                        } else {
                            x--;
                        }
                        y += 8;
                    }
                }
            }
            // Only drops below the last slot recycle here. reset() clears isshow, so the drop
            // stays hidden until activate() picks it again.
            if (y > stage.background.getY() + stage.background.getHeight() && index < stage.spawnLimit - 1) {
                stage.numberSlots.addElement(new Token(spkind));
                reset();
            }
            // unitSpeed and index go back to 0 so activate can fill a new wave, and reset then
            // uses the newly chosen world and level.
            if (index == stage.spawnLimit - 1 && y > stage.background.getY() + stage.background.getHeight()) {
                // Pick the next world from the cumulative thresholds of the current option
                int x = stage.randomInt(100);
                // Rows 1 to 5 of unlockLevels are rising cutoffs: with 20, 40, 60, 80, 100, a roll
                // of 45 picks world 2. A roll at or above the row 5 cutoff keeps the current
                // world.
                if (x < stage.unlockLevels[1][game.selectedOption * 5 + game.flag]) {
                    stage.world = 0;
                } else if (x >= stage.unlockLevels[1][game.selectedOption * 5 + game.flag] && x < stage.unlockLevels[2][game.selectedOption * 5 + game.flag]) {
                    stage.world = 1;
                } else if (x >= stage.unlockLevels[2][game.selectedOption * 5 + game.flag] && x < stage.unlockLevels[3][game.selectedOption * 5 + game.flag]) {
                    stage.world = 2;
                } else if (x >= stage.unlockLevels[3][game.selectedOption * 5 + game.flag] && x < stage.unlockLevels[4][game.selectedOption * 5 + game.flag]) {
                    stage.world = 3;
                } else if (x >= stage.unlockLevels[4][game.selectedOption * 5 + game.flag] && x < stage.unlockLevels[5][game.selectedOption * 5 + game.flag]) {
                    stage.world = 4;
                }
                index = 0;
                stage.unitSpeed = 0;
                // World 0 waves hold 5 drops; the other worlds hold 6 and roll a level.
                if (stage.world == 0) {
                    stage.spawnLimit = 5;
                } else if (stage.world == 3 || stage.world == 4) {
                    stage.spawnLimit = 6;
                    stage.level = (byte)stage.randomInt(3);
                } else {
                    stage.spawnLimit = 6;
                    stage.level = (byte)stage.randomInt(3);
                }
                stage.numberSlots.addElement(new Token(spkind));
                reset();
            }
            // Nothing is drawn at or below the bottom edge, and the method returns before the
            // number and the effect.
            if (y < stage.background.getY() + stage.background.getHeight()) {
                sprite.setPosition(x, y);
                this.sprite.paint(graphics, 0, 0);
            } else {
                return;
            }
            if (!isdie) {
                // The number sits at the drop's right edge, two number heights up from its bottom.
                // A 40-wide drop with 10-wide digits puts it 30 right of sprite.x.
                stage.gameNumbers.setPosition(sprite.x + (sprite.getWidth() - stage.gameNumbers.getWidth()), sprite.y + sprite.getHeight() - 2 * stage.gameNumbers.getHeight());
                stage.gameNumbers.setFrame(spkind);
                stage.gameNumbers.paint(graphics);
            }
            if (isdie) {
                // At effect entry 2 the drop switches to sequence 1 and stops flying. The effect
                // steps by elapsed time when frames take 20 or more, and one entry per paint
                // otherwise; it is no longer drawn once it reaches its last entry.
                if (effect.frameIndex == 2 && sprite.sequence == 0) {
                    sprite.setSequence(1);
                }
                if (effect.frameIndex < effect.frame.length / 4 - 1) {
                    if (fps >= 20L) {
                        effect.advance(fps);
                    } else {
                        effect.nextFrame();
                    }
                    effect.setPosition(sprite.x - 20, sprite.y - 20);
                    effect.paint(graphics, 0, 0);
                }
            }
        }
    }

    public final boolean isActive() {
        return isshow;
    }

    public final byte getKey() {
        return spkind;
    }

    public final byte getType() {
        return type;
    }

    public final void hit() {
        // Only a drop overlapping the screen horizontally and the background vertically can be
        // hit, and hitting a dying drop again does nothing.
        if (x < game.getWidth() && x + sprite.getWidth() >= 0 && y < stage.background.getY() + stage.background.getHeight() && y + sprite.getHeight() >= stage.background.getY()) {
            if (isdie) {
                return;
            }
            isdie = true;
            // Restarts the effect from entry 0 of its default list, which paint then steps
            // through.
            effect.setSequence(-1);
            effect.frameIndex = 0;
            stage.incrementCombo();
            for (int i = 0; i < stage.laneSlots.size(); i++) {
                final Mark mark = (Mark)stage.laneSlots.elementAt(i);
                // A missile from the drop to the mark is added only while blood bars show and the
                // mark has a remaining count; consume and increaseTarget run either way.
                if (mark.lane == 0 && type == mark.type) {
                    if (stage.showBloodBars && mark.remaining > 0) {
                        stage.hitEffects.addElement(new Missile(game, stage, new Sprite(stage.ballSprite0), new Sprite(stage.ballSprite1), mark.frame, mark.lane, sprite.x + 10, sprite.y, mark.x + 10, mark.y + 15));
                    }
                    mark.consume();
                    mark.increaseTarget();
                }
            }
            // A combo of 3 or more pays hitsAndRewards[1][3] instead of [1][0], added to both
            // game.points and stage.score.
            if (stage.combo >= 3) {
                game.points += stage.hitsAndRewards[1][3];
                stage.score += stage.hitsAndRewards[1][3];
            } else {
                game.points += stage.hitsAndRewards[1][0];
                stage.score += stage.hitsAndRewards[1][0];
            }
            if (game.points >= 999999) {
                game.points = 999999;
                stage.score = 999999;
            }
            // game.newBest acts as a once-only flag, so passing the best score saves it and plays
            // the start sound a single time. attackReady then keeps the kill sound below from also
            // starting.
            if (game.points > stage.bestScore && !game.newBest) {
                stage.saveBestScore();
                game.newBest = true;
                if (SceneRunner.soundOn) {
                    stage.attackReady = false;
                    if (stage.w_ButtonSound != null) {
                        if (stage.sfxKill.getState() != 300) {
                            stage.sfxKill.stop();
                        }
                        if (stage.w_SwitchSound.getState() != 300) {
                            stage.w_SwitchSound.stop();
                        }
                        if (stage.allSoundsReady()) {
                            stage.w_ButtonSound.restart(1);
                            stage.attackReady = true;
                        }
                    }
                }
            }
            if (stage.bestScore <= game.points) {
                stage.bestScore = game.points;
            }
            // The kill sound starts only while attackReady is false, and starting it sets the
            // flag, so later hits stay silent until the flag is false again.
            if (!stage.attackReady && SceneRunner.soundOn && stage.sfxKill != null && stage.allSoundsReady()) {
                stage.sfxKill.restart(1);
                stage.attackReady = true;
            }
        }
    }

    public final void activate() {
        // A drop launches only when the pool has a kind, the roll beats getgoal and the wave is
        // not full.
        if (stage.numberSlots.size() >= 1 && stage.randomInt(100) > getgoal && stage.unitSpeed < stage.spawnLimit) {
            // The slot is the launch count before incrementing, so the first launch of a wave gets
            // index 0.
            index = stage.unitSpeed;
            stage.unitSpeed++;
            reset();
            // The chosen Token leaves the pool until this drop falls off and a new Token of its
            // kind is added back.
            final int index = stage.randomInt(stage.numberSlots.size());
            spkind = ((Token)stage.numberSlots.elementAt(index)).getKind();
            stage.numberSlots.removeElementAt(index);
            isshow = true;
        }
    }

    private void reset() {
        // Each world and level sets the start x, the horizontal speed, the gravity g and an upward
        // start speed, with y at the bottom edge. Worlds other than 1, 3 and 4, or an unlisted
        // level, keep the previous position and speeds.
        if (stage.world == 1) {
            if (stage.level == 0) {
                x = 0;
                speedX = 4f;
                y = stage.background.getY() + stage.background.getHeight();
                g = 0.6f;
                axisSpeed = -15.0f;
            } else if (stage.level == 1) {
                x = sprite.getWidth() / 2;
                speedX = 5f;
                y = stage.background.getY() + stage.background.getHeight();
                g = 0.4f;
                axisSpeed = -13.0f;
            } else if (stage.level == 2) {
                x = sprite.getWidth() / 3;
                speedX = 3f;
                y = stage.background.getY() + stage.background.getHeight();
                g = 0.5f;
                axisSpeed = -14.0f;
            }
        } else if (stage.world == 3) {
            if (stage.level == 0) {
                x = 0;
                speedX = 5f;
                y = stage.background.getY() + stage.background.getHeight();
                g = 0.8f;
                axisSpeed = -17.0f;
            } else if (stage.level == 1) {
                x = 0;
                speedX = 4f;
                y = stage.background.getY() + stage.background.getHeight();
                g = 0.5f;
                axisSpeed = -16.0f;
            } else if (stage.level == 2) {
                x = 0;
                speedX = 4f;
                y = stage.background.getY() + stage.background.getHeight();
                g = 0.6f;
                axisSpeed = -16.0f;
            }
        } else if (stage.world == 4) {
            if (stage.level == 0) {
                x = 0;
                speedX = 7f;
                y = stage.background.getY() + stage.background.getHeight();
                g = 0.5f;
                axisSpeed = -17.0f;
            } else if (stage.level == 1) {
                x = sprite.getWidth();
                speedX = 6f;
                y = stage.background.getY() + stage.background.getHeight();
                g = 0.4f;
                axisSpeed = -14.0f;
            } else if (stage.level == 2) {
                x = sprite.getWidth();
                speedX = 5f;
                y = stage.background.getY() + stage.background.getHeight();
                g = 0.6f;
                axisSpeed = -15.0f;
            }
        }
        // The sprite goes back to its flying sequence 0.
        isdie = false;
        isshow = false;
        sprite.setSequence(0);
        wtime = 0;
    }

}
