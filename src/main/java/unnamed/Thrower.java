/*
 * Moves one numbered body up from the bottom edge of the level background along a path from
 * GameplayScreen.offsetSum, and counts throws against capacity when hit is called. activate takes
 * a value from level.numberSlots and makes the body active. paint moves and draws the body each
 * frame, and when it falls below the background it puts the value back as a Token and deactivates
 * it. The final throw pays the reward, updates the best score and raises the target of matching
 * lane-1 marks.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import com.fenvinix.title.SceneRunner;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A body carrying a value that flies up from the bottom of the background. hit spends one of
 * capacity throws, and activate gives the body a new value.
 */
public final class Thrower
{
	private MainCanvas canvas;

	private GameplayScreen level;
	
	private AnimSprite body;
	private AnimSprite arrow;

	/**
	 * False while the body rises; hit sets it, after which the body waits for the arrow animation
	 * and then falls.
	 */
	private boolean launched;
	private boolean active;
	
	private int x;
	private int y;
	
	private float speedFactor;
	private float velocityX;
	private float velocityY;
	/**
	 * Frames counted after the arrow animation ends; the fall starts once this exceeds
	 * level.lives.
	 */
	private int waitTicks;
	
	/**number shown on the thrower*/
	private byte value;
	
	private byte kind;
	
	/**
	 * Throws made since the last reset; it is compared with capacity to finish the body and to
	 * size the blood bar.
	 */
	private byte thrown;
	
	private byte capacity;
	
	/**
	 * level.frameMillis for this frame, with 0 replaced by 33.
	 */
	private long frameMillis;
	
	public Thrower(final MainCanvas cxt, GameplayScreen lvl, AnimSprite body,
			AnimSprite arrow, byte value, byte capacity,
			byte threeple) {
		this.canvas = cxt;
		this.level = lvl;

		this.body = body;
		this.arrow = arrow;
		this.capacity = capacity;

		this.kind = threeple;
	}
	
	public final void paint(Graphics g)
	{
		frameMillis = (level.frameMillis==0)?33:level.frameMillis;
		
		if(active)
		{
			if(!level.gameOver) 
			{
				if (!launched)
				{
					// offsetSum returns the new vertical velocity from the position, speedFactor
					// and current velocities; the position then moves by both velocities,
					// truncated to int.
					velocityY = GameplayScreen.offsetSum(x, y, speedFactor, velocityX,
						velocityY);
					
					x += velocityX;
					y += velocityY;
				}
				else if (launched)
				{
					if (arrow.frameIndex >= arrow.frame.length / 4 - 1)
					{
						waitTicks++;
					}
					
					// After the wait, the body drifts 1 pixel a frame in its travel direction and
					// drops 8 pixels a frame.
					if(waitTicks > level.lives)
					{
						if (velocityX > 0){
							x++;
						}
						else{
							x--;
						}
						
						y += 8;
					}
				}
			}
			
			// Falling past the bottom returns value to the queue and resets the shot; after a full
			// set of throws, sequence and thrown also go back to 0. resetShot puts y exactly on
			// the bottom edge, so neither this check nor the draw below fires until the body moves
			// up.
			if(y > level.background.getY() + level.background.getHeight())
			{
				level.numberSlots.addElement(new Token( value));
				resetShot();
				
				if(thrown >= capacity)
				{
					body.setSequence(0);
					thrown = 0;
				}
			}
			
			if (y < level.background.getY() + level.background.getHeight())
			{
				body.setPosition(x, y);
				body.paint(g, 0, 0);
				
				if(!launched)
				{
					// The number is only shown before the hit, anchored to the body's bottom-right
					// corner.
					level.gameNumbers.setPosition(body.x + (body.getWidth() - level.gameNumbers.getWidth()), body.y + body.getHeight() - 2*level.gameNumbers.getHeight());
					level.gameNumbers.setFrame(value);
					level.gameNumbers.paint(g);
				}
				
				if(level.showBloodBars) 
				{
					// Sequence 2 puts the bar 5 bar-heights above the body instead of 3.
					if(body.sequence == 2)
					{
						level.bloodBarBack.setPosition(body.x + (body.getWidth() - level.bloodBarBack.getWidth()) / 2, body.y - 5*level.bloodBarBack.getHeight());
					}
					else
					{
						level.bloodBarBack.setPosition(body.x + (body.getWidth() - level.bloodBarBack.getWidth()) / 2, body.y - 3*level.bloodBarBack.getHeight());
					}
					
					level.bloodBarBack.paint(g);
					
					// One segment is drawn per unspent throw, working from the right: capacity 3
					// with thrown 1 draws segments 2 and 1, each with its own frame at 3 + i
					// segment widths from the bar's left.
					for(int i = capacity - 1; i >= thrown; i--)
					{
						level.bloodFill.setFrame(i);
						level.bloodFill.setPosition(level.bloodBarBack.getX() + 3 + i * level.bloodFill.getWidth(), level.bloodBarBack.getY() + 2);
						level.bloodFill.paint(g);
					}
				}
				
				if(launched)
				{
					// On arrow frame 2 the body switches to sequence 1 after the first throw and
					// to sequence 2 after the second.
					if(arrow.frameIndex == 2)
					{
						if(thrown == 1)
						{
							if(body.sequence == 0)
							{
								body.setSequence(1);
							}
						}
						else if (thrown == 2)
						{
							if(body.sequence != 2)
							{
								body.setSequence(2);
							}
						}
					}
					
					// Below 20 ms per frame the arrow steps one frame at a time instead of
					// advancing by elapsed time; it stops being drawn at the end index.
					if (arrow.frameIndex < arrow.frame.length / 4 - 1)
					{
						if(frameMillis>=20)
						arrow.advance(frameMillis);
						else
						arrow.nextFrame();
						
						arrow.setPosition(body.x, body.y);
						arrow.paint(g, 0, 0);
					}
				}
			}
		}
	}

	public final boolean isActive() {
		return this.active;
	}
	
	public final byte getKey() {
		return value;
	}
	
	public final byte getType()
	{
		return kind;
	}

	public final void hit()
	{
		// A hit only counts while part of the body overlaps the canvas width and the background's
		// vertical range.
		if (x < canvas.getWidth() && x + body.getWidth() >= 0
				&& y < level.background.getY() + level.background.getHeight()
				&& y + body.getHeight() >= level.background.getY())
		{
			// Once thrown reaches capacity, further hits do nothing until the body falls off and
			// paint resets it.
			if (thrown < this.capacity)
			{
				launched = true;
				arrow.setSequence(-1);
				arrow.frameIndex = 0;

				thrown++;
				level.incrementCombo();

				// A finished body pays hitsAndRewards[1][3] when the combo is at least 3,
				// otherwise [1][1], added to both the canvas total and the level score.
				if (thrown >= this.capacity)
				{
					if (level.combo >= 3)
					{
						this.canvas.points += level.hitsAndRewards[1][3];
						level.score +=level.hitsAndRewards[1][3];
					}
					else
					{
						this.canvas.points += level.hitsAndRewards[1][1];
						level.score +=level.hitsAndRewards[1][1];
					}
				}

				// Both totals are capped at 999999.
				if (this.canvas.points >= 999999)
				{
					this.canvas.points = 999999;
					level.score=999999;
				}
				// save score

				if (this.canvas.points > level.bestScore)
				{
					// The save and its sound are skipped while newBest stays true after the first
					// new best.
					if (!this.canvas.newBest)
					{
						level.saveBestScore();

						this.canvas.newBest = true;

						// play sound on new high score
						if (SceneRunner.soundOn)
						{
							level.attackReady = false;

							if (level.w_ButtonSound != null)
							{
								if (level.sfxKill.getState() != 300)
								{
									level.sfxKill.stop();
								}

								if (level.w_SwitchSound.getState() != 300)
								{
									level.w_SwitchSound.stop();
								}

								if (level.allSoundsReady())
								{
									level.w_ButtonSound.restart(1);
									level.attackReady = true;
								}
							}
						}
					}
				}
				
				// bestScore follows points upward on every hit, after the comparison above has
				// already used the old best.
				if (level.bestScore <= this.canvas.points)
				{
					level.bestScore = this.canvas.points;
				}

				// If the new-best sound did not start, the normal hit sound is tried once all
				// sounds report ready.
				if (!level.attackReady && SceneRunner.soundOn)
				{
					if (level.sfxKill != null)
					{
						if (level.allSoundsReady())
						{
							level.sfxKill.restart(1);
							level.attackReady = true;
						}
					}
				}

				if (thrown >= this.capacity)
				{
					
					for (int i = 0; i < level.laneSlots.size(); i++)
					{
						Mark mark=(Mark) level.laneSlots.elementAt(i);

						// Only lane-1 marks of this body's type are credited, each losing one
						// remaining and gaining one target. A Missile flies from the body to the
						// mark when bars are shown and amount is left.
						if (mark.lane == 1 && kind == mark.type)
						{
								if (level.showBloodBars
										&& mark.remaining > 0)
								{
									level.hitEffects.addElement(new Missile(canvas,level, new Sprite(
											level.ballSprite0), new Sprite(level.ballSprite1),
											mark.frame, mark.lane, 
											body.x + 10,
											body.y, mark.x + 10,
											mark.y + 15));
								}
								mark.consume();
								mark.increaseTarget();
							} 

					}				
				}
			}			
		}
	}
	
	public final void activate()
	{
		// Nothing happens with an empty queue or while a set of throws is still unfinished.
		if(level.numberSlots.size() >= 1 && thrown < capacity)
		{
			resetShot();
			
			// pick a random queued value

			int index = level.randomInt(level.numberSlots.size());

			value = ((Token) level.numberSlots.elementAt(index)).getKind();

			level.numberSlots.removeElementAt(index);
			
			active = true;
		}
	}
	
	private void resetShot()
	{
		if (level.randomInt(2) == 0)
		{
			x = 20 * level.randomInt(5);
			// Starting on this side, velocityX is positive and grows with time_limit[0] at index
			// selectedOption * 5 + flag.
			velocityX = level.randomInt(3) + 4 + level.time_limit[0][this.canvas.selectedOption * 5 + this.canvas.flag];
		}
		else
		{
			// The start side is random, and velocityX points toward the opposite side. Its size
			// includes the stage value from time_limit[0].
			x = canvas.getWidth() - body.getWidth() - 10 * level.randomInt(3);
			velocityX = -1 * (level.randomInt(3) + 4) + -level.time_limit[0][this.canvas.selectedOption * 5 + this.canvas.flag];
		}
		
		y = level.background.getY() + level.background.getHeight();
		
		speedFactor = (float) (0.6 + level.randomInt(2) * 0.1);
		
		// A negative velocityY starts the body upward from the bottom edge.
		velocityY = -15  - level.randomInt(3);
		
		launched = false;
		// Clearing active stops paint from moving or painting the body until activate runs.
		active = false;
		waitTicks = 0;
	}
	
}
