/*
 * Animates one number-carrying object that is launched from the bottom edge of stage.background,
 * flies an arc, and either gets hit or drops back out of view. activate takes a random Token from
 * stage.numberSlots and claims the next slot number from stage.unitSpeed. paint moves and draws
 * the object, and once it passes the bottom edge it returns the Token and calls reset. The object
 * holding slot spawnLimit - 1 also restarts the slot counter and rolls a new stage.world, which
 * ends the round. hit scores, feeds matching lane marks and plays sounds, and paint then switches
 * the sprite to sequence 1, where the arc gives way to a wait and a straight drop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.MainCanvas;
import com.fenvinix.title.SceneRunner;

/**
 * One falling number in a slot. It is recycled through reset and activate rather than recreated,
 * and it hands its kind back to stage.numberSlots when it leaves the bottom of the background.
 */
public final class Faller
{
    private MainCanvas canvas;
    private GameplayScreen stage;
    private AnimSprite sprite;
    private int x;
    private int y;
    private float velocityY;
    private float acceleration;
    private float velocityX;
    /**
     * The number carried. It comes from a Token in activate, goes back in a new Token when the
     * object leaves, and doubles as the frame shown from stage.gameNumbers.
     */
    private byte kind;
    /**
     * Launch order within the current round, copied from stage.unitSpeed. Only the value
     * spawnLimit - 1 triggers the world reroll in paint.
     */
    private byte slot;
    private byte lane;
    private boolean active;
    private boolean hit;
    /**
     * The threshold a roll must exceed in activate. The initial 10 is always replaced in the
     * constructor.
     */
    private int LevelReq = 10;
    private AnimSprite ballSprite;
	private long frameDelay;
	/**
	 * Frames counted in sequence 1 after the ball animation reaches its end index. reset clears
	 * it.
	 */
	private int waitCounter;

    public Faller(MainCanvas canvas, GameplayScreen stage, AnimSprite sprite, AnimSprite ballSprite, byte slot, byte lane)
    {
        this.canvas = canvas;
        this.stage = stage;
        this.sprite = sprite;
        this.ballSprite = ballSprite;
        this.slot = slot;
        this.lane = lane;
        this.reset();
        // The column is selectedOption * 5 + flag, so option 1 with flag 2 reads column 7. A table
        // entry of 30 gives LevelReq 70, and activate then spawns only on rolls above 70.
        this.LevelReq = 100 - stage.monsterInterval[2][canvas.selectedOption * 5 + canvas.flag];
    }

    public final void paint(Graphics graphics)
    {
		// A zero frameMillis falls back to 33 ms. That is at least 20, so the ball then animates
		// through advance rather than nextFrame.
		if (this.stage.frameMillis == 0L)
		{
			this.frameDelay = 33L;
		}
		else
		{
			this.frameDelay = this.stage.frameMillis;
		}

        if (this.active)
        {
            if (!this.stage.gameOver)
            {
                if (this.sprite.sequence == 0)
                {
                    // Sequence 0 is the arc. velocityY is replaced by what offsetSum returns, then
                    // both velocities are added and the result is cut to int: y 100 with velocityY
                    // -13.5 gives 86.
                    this.velocityY = GameplayScreen.offsetSum(this.x, this.y, this.acceleration, this.velocityX, this.velocityY);
                    this.x = (int)((float)this.x + this.velocityX);
                    this.y = (int)((float)this.y + this.velocityY);
                }
                else if (this.sprite.sequence == 1)
                {
                    // This is the same index at which the ball stops being drawn below, so
                    // counting starts when the ball has finished.
                    if (this.ballSprite.frameIndex >= this.ballSprite.frame.length / 4 - 1)
                    {
                        ++this.waitCounter;
                    }

                    // After more than stage.lives counted frames, the object slides one pixel per
                    // frame by the sign of velocityX (left when it is zero or negative) and drops
                    // 8 pixels per frame.
                    if (this.waitCounter > this.stage.lives)
                    {
                        if (this.velocityX > 0.0F)
                        {
                            ++this.x;
                        }
                        else
                        {
                            --this.x;
                        }

                        this.y += 8;
                    }
                }
            }

            // Any slot except the last returns its kind to the pool and waits for activate. The
            // two checks cannot both fire, because they need different slot values.
            if (this.y > this.stage.background.getY() + this.stage.background.getHeight() && this.slot < this.stage.spawnLimit - 1)
            {
                this.stage.numberSlots.addElement(new Token(this.kind));
                this.reset();
            }

            if (this.slot == this.stage.spawnLimit - 1 && this.y > this.stage.background.getY() + this.stage.background.getHeight())
            {
                // Putting unitSpeed back to 0 lets activate hand out slot 0 again. activate
                // reassigns slot on the next launch.
                this.slot = 0;
                this.stage.unitSpeed = 0;
                int roll;

                if (this.stage.world != 3 || this.stage.world != 4)
                {
                    // The roll is read against cumulative thresholds in unlockLevels rows 1 to 5
                    // for the same column. With thresholds 40, 70, 85, 95 and 100, roll 50 gives
                    // world 1 and roll 90 gives world 3. A roll at or past the row-5 threshold
                    // leaves the world unchanged.
                    roll = this.stage.randomInt(100);

                    if (roll < this.stage.unlockLevels[1][this.canvas.selectedOption * 5 + this.canvas.flag])
                    {
                        this.stage.world = 0;
                    }
                    else if (roll >= this.stage.unlockLevels[1][this.canvas.selectedOption * 5 + this.canvas.flag] && roll < this.stage.unlockLevels[2][this.canvas.selectedOption * 5 + this.canvas.flag])
                    {
                        this.stage.world = 1;
                    }
                    else if (roll >= this.stage.unlockLevels[2][this.canvas.selectedOption * 5 + this.canvas.flag] && roll < this.stage.unlockLevels[3][this.canvas.selectedOption * 5 + this.canvas.flag])
                    {
                        this.stage.world = 2;
                    }
                    else if (roll >= this.stage.unlockLevels[3][this.canvas.selectedOption * 5 + this.canvas.flag] && roll < this.stage.unlockLevels[4][this.canvas.selectedOption * 5 + this.canvas.flag])
                    {
                        this.stage.world = 3;
                    }
                    else if (roll >= this.stage.unlockLevels[4][this.canvas.selectedOption * 5 + this.canvas.flag] && roll < this.stage.unlockLevels[5][this.canvas.selectedOption * 5 + this.canvas.flag])
                    {
                        this.stage.world = 4;
                    }

                    // World 0 allows 5 launches per round and every other world allows 6. The
                    // fresh level is what reset reads for the launch arc.
                    if (this.stage.world == 0)
                    {
                        this.stage.spawnLimit = 5;
                    }
                    else if (this.stage.world != 3 && this.stage.world != 4)
                    {
                        this.stage.spawnLimit = 6;
                        this.stage.level = (byte)this.stage.randomInt(3);
                    }
                    else
                    {
                        this.stage.spawnLimit = 6;
                        this.stage.level = (byte)this.stage.randomInt(3);
                    }
                }

                this.stage.numberSlots.addElement(new Token(this.kind));
                // reset runs after world and level are rerolled, so this object's next launch
                // already uses the new values.
                this.reset();
            }

            // The strict less-than means a freshly reset object that sits exactly on the bottom
            // edge is not drawn until it rises.
            if (this.y < this.stage.background.getY() + this.stage.background.getHeight())
            {
                this.sprite.setPosition(this.x, this.y);
                this.sprite.paint(graphics, 0, 0);

                if (!this.hit)
                {
                    // The number sits flush with the sprite's right edge, two number-heights above
                    // its bottom.
                    this.stage.gameNumbers.setPosition(this.sprite.x + (this.sprite.getWidth() - this.stage.gameNumbers.getWidth()), this.sprite.y + this.sprite.getHeight() - 2 * this.stage.gameNumbers.getHeight());
                    this.stage.gameNumbers.setFrame(this.kind);
                    this.stage.gameNumbers.paint(graphics);
                }

                if (this.hit)
                {
                    // The object keeps flying on its arc until the ball reaches frame 2.
                    if (this.ballSprite.frameIndex == 2 && this.sprite.sequence == 0)
                    {
                        this.sprite.setSequence(1);
                    }

                    // Once the ball reaches the end index it is no longer advanced here, so it
                    // stays there and the wait above keeps counting.
                    if (this.ballSprite.frameIndex < this.ballSprite.frame.length / 4 - 1)
                    {
						if (this.frameDelay >= 20L)
						{
							this.ballSprite.advance(this.frameDelay);
						}
						else
						{
							this.ballSprite.nextFrame();
						}

                        this.ballSprite.setPosition(this.sprite.x - 20, this.sprite.y - 20);
                        this.ballSprite.paint(graphics, 0, 0);
                    }
                }
            }
        }
    }

    public final boolean isActive()
    {
        return this.active;
    }

    public final byte getKey()
    {
        return this.kind;
    }

    public final byte getType()
    {
        return this.lane;
    }

    public final void hit()
    {
        // A hit counts only while the sprite overlaps the canvas horizontally and the background
        // vertically. It counts only once per launch, because hit stays true until reset.
        if (this.x < this.canvas.getWidth() && this.x + this.sprite.getWidth() >= 0 && this.y < this.stage.background.getY() + this.stage.background.getHeight() && this.y + this.sprite.getHeight() >= this.stage.background.getY())
        {
            if (!this.hit)
            {
                this.hit = true;
                this.ballSprite.setSequence(-1);
                this.ballSprite.frameIndex = 0;
                this.stage.incrementCombo();

                Mark mark;
                for (int i = 0; i < this.stage.laneSlots.size(); ++i)
                {
                    mark = (Mark)this.stage.laneSlots.elementAt(i);

                    // Every matching mark is consumed, not only the first one.
                    if (mark.lane == 0 && this.lane == mark.type)
                    {
                        if (this.stage.showBloodBars)
                        {
                            if (mark.remaining > 0)
                            {
                                // The missile flies from the sprite to the mark's position plus
                                // (10, 15). Missile subtracts those offsets when it draws, so the
                                // unit sprite lands on the mark itself. mark.lane is 0 here, so
                                // the missile draws unitSprites[6].
                                this.stage.hitEffects.addElement(new Missile(this.canvas, this.stage, new Sprite(this.stage.ballSprite0), new Sprite(this.stage.ballSprite1), mark.frame, mark.lane, (double)(this.sprite.x + 10), (double)this.sprite.y, (double)(mark.x + 10), (double)(mark.y + 15)));
                            }
                        }

                        mark.consume();
                        mark.increaseTarget();
                    }
                }

                // Three or more hits in a combo award hitsAndRewards[1][3] instead of hitsAndRewards[1][0].
                if (this.stage.combo >= 3)
                {
                    this.canvas.points += this.stage.hitsAndRewards[1][3];
                    this.stage.score += this.stage.hitsAndRewards[1][3];
                }
                else
                {
                    this.canvas.points += this.stage.hitsAndRewards[1][0];
                    this.stage.score += this.stage.hitsAndRewards[1][0];
                }

                if (this.canvas.points >= 999999)
                {
                    // Both values are capped together, so score becomes 999999 even if it differed
                    // from points.
                    this.canvas.points = 999999;
                    this.stage.score = 999999;
                }

                // canvas.newBest is used as a latch here, so the best-score save and its sound run
                // only once until something clears it.
                if (this.canvas.points > this.stage.bestScore && !this.canvas.newBest)
                {
                    this.stage.saveBestScore();
                    this.canvas.newBest = true;

                    if (SceneRunner.soundOn)
                    {
                        // On a new best, the kill and switch sounds are stopped unless they are in
                        // state 300 (PREFETCHED), and the button sound plays instead. Setting
                        // attackReady to true keeps the kill sound below from also starting.
                        this.stage.attackReady = false;

                        if (this.stage.w_ButtonSound != null)
                        {
                            if (this.stage.sfxKill.getState() != 300)
                            {
                                this.stage.sfxKill.stop();
                            }

                            if (this.stage.w_SwitchSound.getState() != 300)
                            {
                                this.stage.w_SwitchSound.stop();
                            }

                            if (this.stage.allSoundsReady())
                            {
                                this.stage.w_ButtonSound.restart(1);
                                this.stage.attackReady = true;
                            }
                        }
                    }
                }

                if (this.stage.bestScore <= this.canvas.points)
                {
                    // saveBestScore runs before this assignment, so during that call bestScore
                    // still holds the previous best.
                    this.stage.bestScore = this.canvas.points;
                }

                // The kill sound starts only while attackReady is false, and starting it sets
                // attackReady to true. Within this class, only the new-best branch sets it back to
                // false.
                if (!this.stage.attackReady && SceneRunner.soundOn && this.stage.sfxKill != null && this.stage.allSoundsReady())
                {
                    this.stage.sfxKill.restart(1);
                    this.stage.attackReady = true;
                }
            }
        }
    }

    public final void activate()
    {
        // A launch needs three things: a Token in the pool, a roll above LevelReq, and fewer than
        // spawnLimit launches so far this round.
        if (this.stage.numberSlots.size() >= 1 && this.stage.randomInt(100) > this.LevelReq && this.stage.unitSpeed < this.stage.spawnLimit)
        {
            // Slots are handed out 0, 1, 2 and onward. With spawnLimit 5, the fifth launch takes
            // slot 4, which ends the round.
            this.slot = (byte)this.stage.unitSpeed;
            this.stage.unitSpeed += 1;
            // reset has to run before active is set, because it clears active.
            this.reset();
            int index = this.stage.randomInt(this.stage.numberSlots.size());
            this.kind = ((Token)this.stage.numberSlots.elementAt(index)).getKind();
            // Removing the chosen Token keeps two live objects from sharing one pool entry.
            this.stage.numberSlots.removeElementAt(index);
            this.active = true;
        }
    }

    private void reset()
    {
        // Each world and level picks a start one or two sprite widths in from the right edge, a
        // leftward speed, and an upward speed with its acceleration. y always starts on the bottom
        // edge. In any other world or level, position and speeds keep their previous values.
        if (this.stage.world == 2)
        {
            if (this.stage.level == 0)
            {
                this.x = this.canvas.getWidth() - this.sprite.getWidth();
                this.velocityX = -4.0F;
                this.y = this.stage.background.getY() + this.stage.background.getHeight();
                this.acceleration = 0.5F;
                this.velocityY = -14.0F;
            }
            else if (this.stage.level == 1)
            {
                this.x = this.canvas.getWidth() - (this.sprite.getWidth() << 1);
                this.velocityX = -3.0F;
                this.y = this.stage.background.getY() + this.stage.background.getHeight();
                this.acceleration = 0.4F;
                this.velocityY = -15.0F;
            }
            else if (this.stage.level == 2)
            {
                this.x = this.canvas.getWidth() - this.sprite.getWidth();
                this.velocityX = -3.0F;
                this.y = this.stage.background.getY() + this.stage.background.getHeight();
                this.acceleration = 0.6F;
                this.velocityY = -16.0F;
            }
        }
        else if (this.stage.world == 3)
        {
            if (this.stage.level == 0)
            {
                this.x = this.canvas.getWidth() - this.sprite.getWidth();
                this.velocityX = -5.0F;
                this.y = this.stage.background.getY() + this.stage.background.getHeight();
                this.acceleration = 0.8F;
                this.velocityY = -17.0F;
            }
            else if (this.stage.level == 1)
            {
                this.x = this.canvas.getWidth() - this.sprite.getWidth();
                this.velocityX = -4.0F;
                this.y = this.stage.background.getY() + this.stage.background.getHeight();
                this.acceleration = 0.5F;
                this.velocityY = -16.0F;
            }
            else if (this.stage.level == 2)
            {
                this.x = this.canvas.getWidth() - this.sprite.getWidth();
                this.velocityX = -4.0F;
                this.y = this.stage.background.getY() + this.stage.background.getHeight();
                this.acceleration = 0.6F;
                this.velocityY = -16.0F;
            }
        }
        else if (this.stage.world == 4)
        {
            if (this.stage.level == 0)
            {
                this.x = this.canvas.getWidth() - this.sprite.getWidth();
                this.velocityX = -7.0F;
                this.y = this.stage.background.getY() + this.stage.background.getHeight();
                this.acceleration = 0.5F;
                this.velocityY = -17.0F;
            }
            else if (this.stage.level == 1)
            {
                this.x = this.canvas.getWidth() - (this.sprite.getWidth() << 1);
                this.velocityX = -6.0F;
                this.y = this.stage.background.getY() + this.stage.background.getHeight();
                this.acceleration = 0.4F;
                this.velocityY = -14.0F;
            }
            else if (this.stage.level == 2)
            {
                this.x = this.canvas.getWidth() - (this.sprite.getWidth() << 1);
                this.velocityX = -5.0F;
                this.y = this.stage.background.getY() + this.stage.background.getHeight();
                this.acceleration = 0.6F;
                this.velocityY = -15.0F;
            }
        }

        this.hit = false;
        this.active = false;
        this.sprite.setSequence(0);
        this.waitCounter = 0;
    }
}
