/*
 * Models one thrown item that rises from below the play area, arcs across it and drops back out,
 * carrying a number token borrowed from the game's shared numberSlots pool. activate() launches a
 * parked item by taking a token and the next launch slot of the current wave, paint() moves and
 * draws it each frame, hit() scores it and starts its trailer animation, and reset() parks it
 * again at the background's bottom edge. When an item leaves the bottom its token goes back to the
 * pool, and the wave's last item also picks the next wave's world and size. All shared state lives
 * in the GameplayScreen and MainCanvas passed in.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import com.fenvinix.title.SceneRunner;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class FallingItem2 {
    /**
     * Threshold that a randomInt(100) roll must exceed before activate() launches the item; the
     * default 10 is replaced in the constructor.
     */
    private int spawnChance = 10;
    private boolean landed;
    private int posY;
    private byte kind;
    private int posX;
    private long frameDelay;
    private float gravity;
    private AnimSprite sprite;
    private AnimSprite trailer;
    private boolean moving;
    /**
     * Counts frames since the trailer reached its last frame after a hit; once it exceeds
     * game.lives the item starts dropping.
     */
    private int fallTicks;
    private byte column;
    /**
     * Launch position of this item within the current wave; the item whose index is spawnLimit - 1
     * closes the wave.
     */
    private byte index;
    private float velocityY;
    private float velocityX;
    private MainCanvas owner;
    private GameplayScreen game;

    public FallingItem2(MainCanvas owner, GameplayScreen game, AnimSprite sprite, AnimSprite trailer, byte index, byte column) {
        this.owner = owner;
        this.game = game;
        this.sprite = sprite;
        this.trailer = trailer;
        this.index = index;
        this.column = column;
        // The references must be stored before this call, because reset() reads the sprite width,
        // the background bounds and the screen width.
        this.reset();
        // activate() needs randomInt(100) > spawnChance, so a larger table entry makes launches more
        // likely. Tables are read at column selectedOption * 5 + flag.
        this.spawnChance = 100 - game.monsterInterval[2][owner.selectedOption * 5 + owner.flag];
    }

    public final void paint(Graphics g) {
        // With no frame time measured yet, 33 ms is assumed, the same frame budget the menu loop
        // uses.
        if (game.frameMillis == 0) {
            frameDelay = 33L;
        } else {
            frameDelay = game.frameMillis;
        }

        if (moving) {
            // Movement is frozen while gameOver is set, as the menu screen does, but the drawing
            // further down still runs.
            if (!game.gameOver) {
                // Sequence 0 is free flight: offsetSum supplies the new velocityY and both
                // velocities are added to the position, truncated to whole pixels.
                if (sprite.sequence == 0) {
                    velocityY = GameplayScreen.offsetSum(posX, posY, gravity, velocityX, velocityY);
                    posX = (int) (posX + velocityX);
                    posY = (int) (posY + velocityY);
                } else if (sprite.sequence == 1) {
                    if (trailer.frameIndex >= trailer.frame.length / 4 - 1) {
                        fallTicks++;
                    }

                    if (fallTicks > game.lives) {
                        if (velocityX > 0.0F) {
                            posX++;
                        } else {
                            posX--;
                        }
                        posY += 8;
                    }
                }
            }

            // An item that leaves the bottom, hit or not, gives its token back so activate() can
            // hand it out again; reset() parks it exactly at the bottom edge, where neither this
            // strict > test nor the strict < draw test passes.
            if (posY > game.background.getY() + game.background.getHeight() && index < game.spawnLimit - 1) {
                game.numberSlots.addElement(new Token(kind));
                reset();
            }

            // The last item of a wave picks the next wave's type and size
            if (index == game.spawnLimit - 1 && posY > game.background.getY() + game.background.getHeight()) {
                // dice is compared against rising thresholds in unlockLevels rows 1 to 5; with
                // thresholds 40, 60, 80, 90, 100, a roll of 55 falls in [40, 60) and selects world
                // 1. A roll at or above the row-5 threshold leaves world unchanged.
                int dice = 0;
                if ((dice = game.randomInt(100)) < game.unlockLevels[1][owner.selectedOption * 5 + owner.flag]) {
                    game.world = 0;
                } else if (dice >= game.unlockLevels[1][owner.selectedOption * 5 + owner.flag] && dice < game.unlockLevels[2][owner.selectedOption * 5 + owner.flag]) {
                    game.world = 1;
                } else if (dice >= game.unlockLevels[2][owner.selectedOption * 5 + owner.flag] && dice < game.unlockLevels[3][owner.selectedOption * 5 + owner.flag]) {
                    game.world = 2;
                } else if (dice >= game.unlockLevels[3][owner.selectedOption * 5 + owner.flag] && dice < game.unlockLevels[4][owner.selectedOption * 5 + owner.flag]) {
                    game.world = 3;
                } else if (dice >= game.unlockLevels[4][owner.selectedOption * 5 + owner.flag] && dice < game.unlockLevels[5][owner.selectedOption * 5 + owner.flag]) {
                    game.world = 4;
                }

                index = 0;
                // Resetting the launch counter lets activate() start the new wave at index 0.
                game.unitSpeed = 0;
                // World 0 waves hold five items; all other worlds hold six and also get a new
                // random level.
                if (game.world == 0) {
                    game.spawnLimit = 5;
                } else if (game.world != 3 && game.world != 4) {
                    game.spawnLimit = 6;
                    game.level = (byte) game.randomInt(3);
                } else {
                    game.spawnLimit = 6;
                    game.level = (byte) game.randomInt(3);
                }

                game.numberSlots.addElement(new Token(kind));
                reset();
            }

            if (posY < game.background.getY() + game.background.getHeight()) {
                sprite.setPosition(posX, posY);
                sprite.paint(g, 0, 0);
                // The number overlay shows until the item is hit; gameNumbers frame kind is placed
                // against the sprite's right edge, two overlay heights above its bottom.
                if (!landed) {
                    game.gameNumbers.setPosition(sprite.x + (sprite.getWidth() - game.gameNumbers.getWidth()), sprite.y + sprite.getHeight() - 2 * game.gameNumbers.getHeight());
                    game.gameNumbers.setFrame(kind);
                    game.gameNumbers.paint(g);
                }

                if (landed) {
                    // Reaching trailer frame 2 switches the sprite to sequence 1, which enables
                    // the falling branch in the movement step.
                    if (trailer.frameIndex == 2 && sprite.sequence == 0) {
                        sprite.setSequence(1);
                    }

                    // The trailer is drawn until its frameIndex reaches frame.length / 4 - 1; with
                    // a frameDelay of 20 ms or more it advances by elapsed time, otherwise by one
                    // frame per call.
                    if (trailer.frameIndex < trailer.frame.length / 4 - 1) {
                        if (frameDelay >= 20L) {
                            trailer.advance(frameDelay);
                        } else {
                            trailer.nextFrame();
                        }

                        trailer.setPosition(sprite.x, sprite.y);
                        trailer.paint(g, 0, 0);
                    }
                }
            }
        }

    }

    public final boolean isActive() {
        return this.moving;
    }

    public final byte getKey() {
        return this.kind;
    }

    public final byte getType() {
        return this.column;
    }

    public final void hit() {
        // Counts only while the item overlaps the screen horizontally and the background
        // vertically and has not landed yet, so each throw scores at most once.
        if (this.posX < this.owner.getWidth() && this.posX + this.sprite.getWidth() >= 0 && this.posY < this.game.background.getY() + this.game.background.getHeight() && this.posY + this.sprite.getHeight() >= this.game.background.getY() && !this.landed) {
            this.landed = true;
            // Restarting the trailer at frame 0 begins the hit animation that paint() plays and
            // that later switches the sprite to its falling sequence.
            this.trailer.setSequence(-1);
            this.trailer.frameIndex = 0;
            this.game.incrementCombo();

            // Every lane-0 slot whose type equals this item's column is consumed and given a
            // higher target; when blood bars are shown and the slot still has a remaining count, a
            // Missile is also sent from the item to that slot.
            for (int i = 0; i < this.game.laneSlots.size(); ++i) {
                Mark slot = (Mark) this.game.laneSlots.elementAt(i);
                if (slot.lane == 0 && this.column == slot.type) {
                    if (this.game.showBloodBars && slot.remaining > 0) {
                        this.game.hitEffects.addElement(new Missile(this.owner, this.game, new Sprite(this.game.ballSprite0), new Sprite(this.game.ballSprite1), slot.frame, slot.lane, this.sprite.x + 10, this.sprite.y, slot.x + 10, slot.y + 15));
                    }

                    slot.consume();
                    slot.increaseTarget();
                }
            }

            // From a combo of three onwards, the higher reward in hitsAndRewards[1][3] is used instead
            // of hitsAndRewards[1][0].
            if (this.game.combo >= 3) {
                this.owner.points += this.game.hitsAndRewards[1][3];
                this.game.score += this.game.hitsAndRewards[1][3];
            } else {
                this.owner.points += this.game.hitsAndRewards[1][0];
                this.game.score += this.game.hitsAndRewards[1][0];
            }

            if (this.owner.points >= 999999) {
                this.owner.points = 999999;
                this.game.score = 999999;
            }

            // The newBest flag makes the new-best save and sound happen only once.
            if (this.owner.points > this.game.bestScore && !this.owner.newBest) {
                this.game.saveBestScore();
                this.owner.newBest = true;
                if (SceneRunner.soundOn) {
                    // attackReady is cleared first and set again only if the new-best sound
                    // actually restarts, which makes the kill sound below skip this hit.
                    this.game.attackReady = false;
                    if (this.game.w_ButtonSound != null) {
                        if (this.game.sfxKill.getState() != 300) {
                            this.game.sfxKill.stop();
                        }

                        if (this.game.w_SwitchSound.getState() != 300) {
                            this.game.w_SwitchSound.stop();
                        }

                        if (this.game.allSoundsReady()) {
                            this.game.w_ButtonSound.restart(1);
                            this.game.attackReady = true;
                        }
                    }
                }
            }

            if (this.game.bestScore <= this.owner.points) {
                this.game.bestScore = this.owner.points;
            }

            // The kill sound plays only while attackReady is still false, for example after a new
            // best whose sound could not be played.
            if (!this.game.attackReady && SceneRunner.soundOn && this.game.sfxKill != null && this.game.allSoundsReady()) {
                this.game.sfxKill.restart(1);
                this.game.attackReady = true;
            }
        }

    }

    public final void activate() {
        // Launching needs at least one token in the pool, a roll above spawnChance, and fewer
        // launches than spawnLimit in this wave; otherwise the item stays parked.
        if (this.game.numberSlots.size() >= 1 && this.game.randomInt(100) > this.spawnChance && this.game.unitSpeed < this.game.spawnLimit) {
            // The wave's launch counter becomes this item's index, so a wave's items get 0 to
            // spawnLimit - 1 in launch order.
            this.index = this.game.unitSpeed;
            ++this.game.unitSpeed;
            this.reset();
            int pick = 0;
            // Removing the drawn token keeps it from going to a second item until paint() adds it
            // back when this one leaves the bottom.
            pick = this.game.randomInt(this.game.numberSlots.size());
            this.kind = ((Token) this.game.numberSlots.elementAt(pick)).getKind();
            this.game.numberSlots.removeElementAt(pick);
            this.moving = true;
        }

    }

    // Places the item below the background on a random side and gives it a new throw
    private void reset() {
        if (this.game.randomInt(2) == 0) {
            // Left side: x is a multiple of 20 from the left edge and velocityX is positive, 4 to
            // 6 plus the time_limit entry for rolls of 0 to 2; the right side mirrors this with a
            // negative speed near the right edge.
            this.posX = 20 * this.game.randomInt(5);
            this.velocityX = (float) (this.game.randomInt(3) + 4 + this.game.time_limit[0][this.owner.selectedOption * 5 + this.owner.flag]);
        } else {
            this.posX = this.owner.getWidth() - this.sprite.getWidth() - 10 * this.game.randomInt(3);
            this.velocityX = (float) (-1 * (this.game.randomInt(3) + 4) + -this.game.time_limit[0][this.owner.selectedOption * 5 + this.owner.flag]);
        }

        // Starting exactly on the background's bottom edge keeps the item undrawn until its upward
        // velocity lifts it above that line.
        this.posY = this.game.background.getY() + this.game.background.getHeight();
        // For rolls of 0 or 1 gravity is 0.6 or 0.7, and the launch speed below is 15 to 17 px per
        // frame upward for rolls of 0 to 2.
        this.gravity = (float) (0.6D + (double) this.game.randomInt(2) * 0.1D);
        this.velocityY = (float) (-15 - this.game.randomInt(3));
        this.landed = false;
        // The item stays parked here until activate() picks it.
        this.moving = false;
        this.sprite.setSequence(0);
        this.fallTicks = 0;
    }
}
