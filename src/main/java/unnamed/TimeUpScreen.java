/*
 * Blocks in a loop that redraws the frozen game scene under a timeup banner on every pass, then
 * runs a wipe and returns from run. The constructor must run first: it stops sounds, saves the
 * best score when the points tie or beat it, loads the banner and swaps the current music for
 * timeup.mid. The banner advances by game.frameMillis, or by 33 ms when that is 0, and state moves
 * from stateInit to stateFade once the banner has held its last frame long enough. Input is never
 * read, so the screen always runs until the wipe is done.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen loop shown when time runs out. It plays the "timeup" banner, holds on its last
 * frame, then runs a wipe and returns. It does not change game.w_PlayState.
 */
public final class TimeUpScreen
{
	
	private MainCanvas canvas;
	private Graphics graphics;
	private GameplayScreen game;
	
	private long startTime, frameTime;
	private boolean finished;
	
	private WipeTransition fade;
	
	private short state = 0;
	private final short stateInit = 0;
	private short stateFade = 1;
	private int frameCount;
	
	private AnimSprite banner;




	public TimeUpScreen(
			MainCanvas mc, 
			Graphics g, 
			GameplayScreen gp
		)
		{
		this.canvas = mc;
		this.graphics = g;
		this.game = gp;

		this.canvas.setFullScreenMode(true);
		this.graphics.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		
		this.frameTime = 33;

		this.game.stopSounds();
		
		
		if(this.canvas.points >= this.game.bestScore)
		{
			this.game.saveBestScore();
		} // save best score
		
		
		this.banner = AnimSprite.load("timeup", "/file/newsprite/");
		this.banner.setPosition(
				this.game.background.getX() + (this.game.background.getWidth() - this.banner.getWidth()) / 2,
				this.game.background.getY() + (this.game.background.getHeight() - this.banner.getHeight()) / 2);
		this.banner.setSequence(-1);
		this.banner.frameIndex = 0;

		// The old music is closed and dropped before timeup.mid is played.
		if(this.game.bgm != null)
				{
				this.game.bgm.close();
				this.game.bgm = null;
				}
		
		this.game.playMusic("timeup.mid", false);
		
		System.gc();
		
	} // constructor

	public final void run()
	{
		while(!finished)
		{
			this.startTime = System.currentTimeMillis();
			
			
			
			graphics.setColor(0, 0, 0);
			
			graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
			
			this.game.background.paint(graphics);
			this.game.drawHud();
			this.game.updateUnits();
			this.game.monster_Box_Sprite.paint(graphics);
			this.game.drawBestAndBar();
			this.game.drawCombo();
			
			if(this.game.frameMillis == 0)
			{
				this.banner.advanceOnce(33);
			}
			else
			{
				this.banner.advanceOnce(game.frameMillis);
			}
			this.banner.paint(graphics, 0, 0);
			
			
			if(this.state == this.stateInit)
			{
				// wait on the last frame before starting the wipe
				if(this.banner.frameIndex == (this.banner.frame.length / 4) - 1)
				{
					// frameCount is reset on each pass where the banner is not on its last frame,
					// so it counts passes spent on that frame; the wipe starts on the 21st such
					// pass, which takes at least about 0.7 s at 33 ms a pass.
					if(this.frameCount > 20)
					{
						this.state = this.stateFade;
						
						this.frameCount = 0;
						
						fade = new WipeTransition(this.canvas.getWidth(), this.canvas.getHeight(), 20);
				          fade.reset(false);
					}
				}
				else
				{
					this.frameCount = 0;
				}
			}
			else if(this.state == this.stateFade)
			{
				this.fade.drawWipe(graphics);
				if(this.fade.drawWipe(graphics))
				{
					// Setting finished ends the loop after this pass's letterbox, flush and sleep.
					this.finished = true;
					
					System.gc();
				}
			}
			

			
			
			// The increment comes after the state checks, so a reset above is seen as a count of 1
			// on the next pass.
			this.frameCount++;
			this.game.drawLetterbox();
			
			
			this.canvas.flushGraphics();
			
			//SETTING FPS
			this.frameTime = (int)(System.currentTimeMillis() - startTime);
			
			// sleep out the rest of a 33 ms frame
			if (this.frameTime <= 33)
			{
				try {
					Thread.sleep(33 - this.frameTime);
				}
				catch (InterruptedException ie){
				}
			}
		}
	}
}
