/*
 * Runs a blocking loop at about 30 frames per second that repaints the stage background and
 * interface from the given GameplayScreen. Each frame it also counts every Mark's hits up toward
 * its target. Once every mark is full it plays the settl animation and a pass or fail tune. The
 * fire key or 5 only acts after that animation reaches its end index: the press starts a
 * WipeTransition, and the phase changes only when the wipe reports completion. Besides drawing,
 * the loop writes back into the level: it closes and replaces level.bgm, raises mark hits and sets
 * level.w_PlayState before runLoop returns.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Result screen for a finished stage. Phase 0 tallies the marks, a wipe leads to the score phase,
 * and a second wipe ends the loop and hands control back through level.w_PlayState.
 */
public final class GameScreen
{
	/**
	 * Start time of the current frame, read again at the end of the frame to measure how long the
	 * work took.
	 */
	private long frameStart;
	/**
	 * Milliseconds the frame's work took; the 33 set in the constructor is replaced after the
	 * first frame, and only frames of 33 ms or less are padded by a sleep.
	 */
	private long frameDelay;
	
	private MainCanvas canvas;
	private Graphics graphics;
	private GameplayScreen level;
	
	/**
	 * 0 selects animation sequence 0 and the pass tunes; any other value selects sequence 1 and
	 * fail.mid.
	 */
	private byte outcome;
	/**
	 * Frames since construction or since the score phase began; it gates input, the hit count-up
	 * every fourth frame and the animation start after frame 4.
	 */
	private int ticks;
	
	private AnimSprite animation;
	
	/**
	 * Set once the second wipe finishes, which ends runLoop.
	 */
	private boolean finished;
	/**
	 * Keeps the result tune to a single start per screen.
	 */
	private boolean soundPlayed;
	/**
	 * True while a wipe is drawing; key presses start nothing new until it finishes.
	 */
	private boolean transitioning;
	/**
	 * Created on the first accepted press in phase 0 and rewound with reset for the second wipe,
	 * so the score phase relies on it already existing.
	 */
	private WipeTransition transition;
	
	/**
	 * Compared with the literal 0 for the tally phase and with phaseScore; it only changes when a
	 * wipe completes, taking the value of nextPhase.
	 */
	private short phase = 0;
	private short nextPhase = 0;
	
	/**
	 * phaseScore and phaseEnd are the values nextPhase receives; a completed wipe into any phase
	 * other than phaseScore ends the screen.
	 */
	private short phaseRun = 0;
	private short phaseScore = 1;
	private short phaseEnd = 2;
	
	private Sprite combSprite;
	private Sprite scoreSprite;
	
	/**
	 * level.interfaceFrame must already be positioned, since the animation is placed 30 pixels
	 * right of it and 38 pixels below it.
	 */
	public GameScreen(MainCanvas context, Graphics graphics, GameplayScreen level,byte outcome)
	{
		this.canvas = context;
		this.level=level;
		this.graphics = graphics;
		this.outcome=outcome;
		
		context.setFullScreenMode(true);

		graphics.setClip(0, 0, context.getWidth(), context.getHeight());
		
		frameDelay = 33;
		
		animation=AnimSprite.load("settl","/file/newsprite/");
		
		/** the combo label sprite*/
		combSprite=SpriteLoader.loadSprite("/images/game/showcomb.png");
		
		/** the score label sprite*/
		scoreSprite=SpriteLoader.loadSprite("/images/game/getscore.png");
		
		if(this.outcome==0){
			animation.setSequence(0);
			animation.frameIndex=0;
		}
		else{
			animation.setSequence(1);
			animation.frameIndex=0;
		}
		
		animation.setPosition(level.interfaceFrame.getX() + 30, level.interfaceFrame.getY() + 38);
		
		//force garbage collection        
        System.gc();
		
	}
	
	public final void runLoop()
	{	
		// Each pass reads input, redraws the whole screen from black, advances state, then sleeps
		// off the rest of a 33 ms frame.
		while(!finished)
		{
			frameStart = System.currentTimeMillis();
			
			// Only the exact key state values -5 and KEY_NUM5 match; any other value, including no
			// key, skips input handling.
			switch(this.canvas.getKeyStates())
			{
				case -5:
				case MainCanvas.KEY_NUM5:
					// ticks > 0 keeps a press from acting on the screen's first frame.
					if(ticks>0){
						if(phase==0){
							
							// The key only acts once frameIndex reaches frame.length / 4 - 1, the
							// same end index that starts the music below.
							if (animation.frameIndex == animation.frame.length / 4 - 1)
							{
								if (!transitioning)
								{
									nextPhase = phaseScore;
									
									// The wipe is sized to the canvas; reset(false) starts it at
									// progress -5, so it opens with a few empty steps before bars
									// appear.
									transition = new WipeTransition(canvas.getWidth(), canvas.getHeight(), 20);
									transition.reset(false);
									
									transitioning = true;
								}
								
							}
							
						}
						else if (this.phase == phaseScore){
							// No new WipeTransition is made here; the one from phase 0 is rewound.
							if(!transitioning){
								nextPhase = phaseEnd;
							transition.reset(false);
							transitioning = true;
							}
						}
					}
						
					break;
			}
			
			 // clear the screen
			Graphics backBuffer = graphics;

			backBuffer.setColor(0, 0, 0);
			backBuffer.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			
			// draw background
			level.background.paint(backBuffer);
			
			level.interfaceFrame.paint(backBuffer);
			
			level.intBar.paint(backBuffer);
			
			// Marks are laid out in two columns of 28-pixel rows: indexes 0 to 2 sit 25 pixels
			// right of the frame, and the rest sit at 85 with the row count restarted, so index 4
			// lands in row 1 of the right column.
			if(phase==0){
				for (int i = 0; i < level.laneSlots.size(); i++)
				{
					Mark mark=(Mark) level.laneSlots.elementAt(i);
					int offset = 0;
					
					// offset 3 picks the second set of unit sprites unless the mark has no amount
					// left and its hits already equal its target, so unitSprites must hold lane +
					// 3 entries.
					if (!(mark.getAmount() == 0 && mark.getHits() == mark.getTarget()))
					{
						offset = 3;
					}
					
					if (i < 3)
					{
						level.unitSprites[mark.getLane() + offset].setFrame(mark.getFrame());
						level.unitSprites[mark.getLane() + offset].setPosition(level.interfaceFrame.getX() + 25, level.attackText.getY() + 15 + i * 28);
						level.unitSprites[mark.getLane() + offset].paint(backBuffer);
						
						level.munbAttack.setFrame(0);
						level.munbAttack.setPosition(level.unitSprites[mark.getLane() + offset].getX() + level.unitSprites[mark.getLane() + offset].getWidth() + 5, level.unitSprites[mark.getLane() + offset].getY() + 10);
						level.munbAttack.paint(backBuffer);

						GameplayScreen.drawNumber(backBuffer, level.munbAttack, mark.getHits(),
									level.unitSprites[mark.getLane() + offset].getX() + level.unitSprites[mark.getLane() + offset].getWidth() + 20,
									level.unitSprites[mark.getLane() + offset].getY() + 10,
									level.munbAttack.getWidth(),1,1);
					}
					else
					{
						level.unitSprites[mark.getLane() + offset].setFrame(mark.getFrame());
						level.unitSprites[mark.getLane() + offset].setPosition(level.interfaceFrame.getX() + 85, level.attackText.getY() + 15 + (i - 3) * 28);
						level.unitSprites[mark.getLane() + offset].paint(backBuffer);
						
						level.munbAttack.setFrame(0);
						level.munbAttack.setPosition(level.unitSprites[mark.getLane() + offset].getX() + level.unitSprites[mark.getLane() + offset].getWidth() + 5, level.unitSprites[mark.getLane() + offset].getY() + 10);
						level.munbAttack.paint(backBuffer);
						
						GameplayScreen.drawNumber(backBuffer, level.munbAttack, mark.getHits(),
									level.unitSprites[mark.getLane() + offset].getX() + level.unitSprites[mark.getLane() + offset].getWidth() + 20,
									level.unitSprites[mark.getLane() + offset].getY() + 10,
									level.munbAttack.getWidth(),1,1);
					}
					
					
					// Every fourth frame each mark gains one hit, capped at its target by
					// registerHit; a target of 5 is reached at tick 20.
					if (!(ticks == 0) && ticks % 4 == 0)
					{
						mark.registerHit();
					}
				}
			}
			else if(phase==phaseScore){
								
				
				/** paint the score sprite*/
				scoreSprite.setPosition(level.interfaceFrame.getX()+20,level.intBar.getY()+level.intBar.getHeight()+30);
				scoreSprite.paint(backBuffer);
				/** display the score*/
				GameplayScreen.drawNumber(backBuffer,level.clearNumbers,level.score,
						scoreSprite.getX()+scoreSprite.getWidth()+5+5*level.clearNumbers.getWidth(),
						scoreSprite.getY(),level.clearNumbers.getWidth(),0,0);
				
				/** paint the combo sprite*/
				combSprite.setPosition(level.interfaceFrame.getX()+20,level.intBar.getY()+level.intBar.getHeight()+60);
				combSprite.paint(backBuffer);
				
				/** display the combo*/
				GameplayScreen.drawNumber(backBuffer,level.clearNumbers,level.maxCombo,
						combSprite.getX()+combSprite.getWidth()+5+5*level.clearNumbers.getWidth(),
						combSprite.getY(),level.clearNumbers.getWidth(),0,0);
			}
			
			
			// allClear stays true when laneSlots is empty; otherwise the first mark below its
			// target ends the check, so the animation and music wait for the whole count-up.
			boolean allClear = true;
			
			 for (int i = 0; i < level.laneSlots.size(); i++)
			{
 				Mark mark=(Mark) level.laneSlots.elementAt(i);
				
				if (mark.getHits() < mark.getTarget())
				{
					allClear = false;
					break;
				}
			}
			
			if (allClear)
			{
				if(ticks>4){
						
				// A frameMillis of 0 falls back to the 33 ms frame length.
				if (level.frameMillis == 0)
					{
					    animation.advanceOnce(33);
					}
					else
					{
					animation.advanceOnce(level.frameMillis);
					}
					
				animation.paint(backBuffer, 0, 0);

					
					  // On the end frame, outside the score phase, the score and a time_limit[2]
					  // entry are drawn on either side of lineSprite; the entry index is
					  // selectedOption * 5 + flag, so option 1 with flag 2 reads entry 7.
					  if (animation.frameIndex == animation.frame.length /
					  4 - 1 && phase != phaseScore){
						  
					  level.lineSprite.setPosition(level.intBar.getX() +
					  95, level.intBar.getY() + 6); level.lineSprite.paint(
					  backBuffer); 
					  GameplayScreen.drawNumber(backBuffer,level.munbAttack, level.score,level.lineSprite.getX() -
					  level.munbAttack.getWidth() - 2, level.lineSprite.getY(),
					  level.munbAttack.getWidth(),1,1); 
					  GameplayScreen.drawNumber(backBuffer,level.munbAttack, level.time_limit[2][this.canvas.selectedOption*5+this.canvas.flag],
					  level.lineSprite.getX() + level.lineSprite.getWidth() +
					  (GameplayScreen.digitCount(level.time_limit[2][this.canvas.selectedOption*5+this.canvas.flag])) *
					  (level.munbAttack.getWidth() - 2), level.lineSprite.getY(),
					  level.munbAttack.getWidth(),1,1);
						 
					  }
				}
				
				// Any playing bgm is closed and cleared before the one-shot result tune starts;
				// selectedOption 2 with flag 5 gets allpass.mid instead of pass.mid.
				if ((!soundPlayed) && (animation.frameIndex == animation.frame.length / 4 - 1))
				{
					if (outcome == 0)
					{
						if(level.bgm!=null){
							level.bgm.close();
							level.bgm=null;
						}
						if (this.canvas.selectedOption == 2 && this.canvas.flag == 5)
						{
							level.playMusic("allpass.mid",false);
						}
						else
						{
							level.playMusic("pass.mid",false);
						}
						
						
					}
					else
					{	
						
						if(level.bgm!=null){
							level.bgm.close();
							level.bgm=null;
						}
						level.playMusic("fail.mid",false);
					}
					
					soundPlayed = true;
				}
			}
			

			// drawWipe runs twice per frame, so the wipe advances two steps each frame and only
			// the second call's result is checked.
			if (transitioning)
			{
				transition.drawWipe(backBuffer);
				
				if (transition.drawWipe(backBuffer))
				{
					this.phase = nextPhase;
					
						// Entering the score phase resets ticks, which ticks++ below turns into 1
						// before the next frame.
						if (this.phase == phaseScore)
						{
							ticks=0;
						}
						else
						{
						// The level's next state is copied into w_PlayState before the loop exits.
						level.w_PlayState=level.w_NextState;
						finished = true;
						
						//force garbage collection        
				        System.gc();
						
						}
					
						
					
					transitioning = false;
				}
			}
			
			ticks++;
			
			//flush graphics if using a GameCanvas, simply swap buffers if using a Canvas
			canvas.flushGraphics();
			
			// frame logic
			
			frameDelay = (int)(System.currentTimeMillis() - frameStart);

			// A frame that finishes early sleeps the remainder, so 12 ms of work sleeps 21 ms;
			// frames over 33 ms run on without waiting.
			if(frameDelay<=33)
			{
				try
				{
					Thread.sleep(33-frameDelay);
				}
				catch(InterruptedException e)
				{}
			}
			
		}
	}

	
}
