/*
 * Runs a blocking end-of-round loop that redraws the whole screen on every pass and moves through
 * the three states held in state: the over animation, a page showing the best score and the
 * points, and a two-choice question. The constructor must run first, because it saves the best
 * score, loads and positions every sprite and sets the clip; run then blocks until finished is
 * set. Keys read once per pass move the state forward, the answer is kept in selection, and
 * confirming creates a WipeTransition that ends the loop. The answer reaches the caller through
 * the shared GameplayScreen, which also supplies the background, music, number drawing and
 * letterbox.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Full-screen loop shown after a round ends. It plays the "over" animation, then shows the best
 * score and the count, then asks yes or no. It exits by setting game.w_PlayState to w_RetryState for the
 * first choice and to w_ExitState for the second.
 */
public final class AskScreen
{
	
	private MainCanvas canvas;
	private Graphics graphics;
	private GameplayScreen game;
	
	/**
	 * delay is the step given to the over animation on each pass; frameTime holds the last pass's
	 * measured duration in milliseconds.
	 */
	private long delay, startTime, frameTime;
	private boolean finished;
	
	/**
	 * Only a mode of 1 draws the game scene under the over animation; selection is 0 for the left
	 * choice and 1 for the right one, and it starts at 0.
	 */
	private byte mode, selection;
	
	private WipeTransition fade;
	
	/**
	 * state takes stateInit, stateCount or stateAsk (0, 1, 2) and only moves forward, driven by
	 * the fire key.
	 */
	private short state = 0;
	private final short stateInit = 0;
	private short stateCount = 1;
	private short stateAsk = 2;
	/**
	 * Counts loop passes since the last state change; it is incremented at the end of every pass.
	 */
	private int frameCount;
	
	private AnimSprite askMenu;
	private Sprite banner, upText, numText, askPanel, yesNo;



	public AskScreen(
			MainCanvas mc, 
			Graphics g, 
			GameplayScreen gp,
			byte mode
		)
		{
		this.canvas = mc;
		this.graphics = g;
		this.game = gp;
		this.mode = mode;

		this.canvas.setFullScreenMode(true);
		this.graphics.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		
		this.frameTime = 33;

		// The best score is saved when points tie or beat it, not only when it is higher.
		if(this.canvas.points >= this.game.bestScore)
		{
			this.game.saveBestScore();
		} // save best score
		
		this.askMenu = AnimSprite.load("over", "/file/newsprite/");
		this.askMenu.setPosition(
				this.game.background.getX() + (this.game.background.getWidth() - this.askMenu.getWidth()) / 2,
				this.game.background.getY() + (this.game.background.getHeight() - this.askMenu.getHeight()) / 2);
		this.askMenu.setSequence(-1);
		// Setting frameIndex to 0 starts the over animation at its first frame, so the fire check
		// in run begins from the start of the animation.
		this.askMenu.frameIndex = 0;


		this.banner = SpriteLoader.loadSprite("/images/game/ask_menu.png");
		this.banner.setPosition(
				this.game.background.getX() + (this.game.background.getWidth() - this.banner.getWidth()) / 2,
				this.game.background.getY() + (this.game.background.getHeight() - this.banner.getHeight()) / 2);
		
		this.upText = SpriteLoader.loadSprite("/images/game/upnum_text.png");
		
		this.numText = SpriteLoader.loadSprite("/images/game/num_text.png");
		
		this.askPanel = SpriteLoader.loadSprite("/images/game/ask.png");
		// The question panel is centered horizontally but placed 15 pixels below the banner's top,
		// so its height follows the banner and not the background.
		this.askPanel.setPosition(
				this.game.background.getX() + (this.game.background.getWidth() - this.askPanel.getWidth()) / 2,
				this.banner.getY() + 15);
		
		// The 2 by 2 tiling gives four frames; the ask state draws frames 0 and 3 for one
		// selection and frames 2 and 1 for the other.
		this.yesNo = SpriteLoader.loadTiledSprite("/images/game/yesno.png", 2, 2);
		
		System.gc();
		
		this.state = stateInit;
	} // constructor

	public final void run()
	{
		while(!finished)
		{
			this.startTime = System.currentTimeMillis();
			
			// The switch compares the whole value returned by getKeyStates with each case, so a
			// case runs only when that value equals its constant exactly.
			switch(this.canvas.getKeyStates())
			{
				case -5:
				case Canvas.KEY_NUM5:
					if(this.state == this.stateInit)
					{
						// The frame array is read as four entries per frame, so the last index is
						// length / 4 - 1; with 40 entries the animation must reach index 9 before
						// fire is accepted.
						if(this.askMenu.frameIndex >= (this.askMenu.frame.length / 4) - 1)
						{
							this.state = this.stateCount;
							
							this.frameCount = 0;
							
							// The current music is closed and dropped before count.mid starts, so
							// the old player is released before the new one is created.
							if(this.game.bgm != null)
								{
								this.game.bgm.close();
								this.game.bgm = null;
								System.gc();
								}
							this.game.playMusic("count.mid", false);
						} // count
					} // animation
					// stateCount: just waiting
					else if(this.state == this.stateCount)
					{
						// frameCount was reset on entering stateCount and rises at the end of each
						// pass, so fire is accepted here from the next pass on.
						if(this.frameCount > 0)
						{
							this.state = this.stateAsk;
							this.frameCount = 0;
						} // call question panel
					} // stateCount, count best
					
					else if(this.state == this.stateAsk)
					{
						if(this.frameCount > 0 && fade == null)
						{
							// Once a wipe exists, left, right and fire stop changing the answer, because
							// those keys act only while fade is null.
							fade = new WipeTransition(this.canvas.getWidth(), this.canvas.getHeight(), 20);
			                fade.reset(false);
						} // start wipe
					} // stateAsk, ask menu panel
					
					break;
				case -4:
				case Canvas.KEY_NUM6:
					if(this.state == this.stateAsk)
					{
						if(fade == null)
						{
							// Right and left both wrap inside 0 and 1, so with two choices either
							// key toggles the answer.
							selection++;
							if(selection > 1)
							{selection = 0;}
						} // wait until wiping finish
					} // stateAsk
					break;
				case -3:
				case Canvas.KEY_NUM4:
					if(this.state == this.stateAsk)
					{
						if(fade == null)
						{
							selection--;
							if(selection < 0)
							{selection = 1;}
						} // wait until wiping finish
					} // stateAsk
					break;
				default:
					break;
			};
			
			
			graphics.setColor(0, 0, 0);
			
			graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
			
			this.game.background.paint(graphics);
			
			if(state == stateInit)
			{
				// The frozen game scene (HUD, units, monster box, best bar and combo) is drawn
				// only in mode 1; any other mode shows just the background under the animation.
				if(mode != 0 && mode == 1)
				{
					this.game.drawHud();
					this.game.updateUnits();
					this.game.monster_Box_Sprite.paint(graphics);
					this.game.drawBestAndBar();
					this.game.drawCombo();
				}
				
				// A frameMillis of 0 falls back to 33 ms, the loop's own target frame time.
				if(this.game.frameMillis == 0)
				{
					this.delay = 33;
				} // Frame time 0 ms
				else
				{
					this.delay = this.game.frameMillis;
				} // use framemillis
				this.askMenu.advanceOnce(delay);
				this.askMenu.paint(graphics, 0, 0);
			} // animation 

			else if(state == stateCount)
			{
				game.interfaceFrame.paint(graphics);
				this.upText.setPosition(game.interfaceFrame.getX() + (game.interfaceFrame.getWidth() - upText.getWidth()) / 2, game.interfaceFrame.getY() + 20);
				this.upText.paint(graphics);
				
				// The x is the left edge of the rightmost digit of a digit block centered in the
				// frame: with frame x 0, width 200 and three digits 10 pixels wide it is (200 -
				// 30) / 2 + 2 * 10 = 105.
				game.drawNumber(
						graphics, 
						game.clearNumbers, 
						game.bestScore, 
						game.interfaceFrame.getX() + (game.interfaceFrame.getWidth() - (game.digitCount(game.bestScore) * game.clearNumbers.getWidth())) / 2 + (game.digitCount(game.bestScore) - 1) * game.clearNumbers.getWidth(), 
						this.upText.getY() + this.upText.getHeight() + 10, 
						game.clearNumbers.getWidth(), 
						0, 
						0);
				
				// The bar is placed again on every pass, 105 pixels below the frame's top, and
				// numText follows 5 pixels below the bar's top.
				this.game.intBar.setPosition(game.interfaceFrame.getX() + (game.interfaceFrame.getWidth() - game.intBar.getWidth()) / 2, game.interfaceFrame.getY() + 105);
				game.intBar.paint(graphics);
				
				this.numText.setPosition(game.interfaceFrame.getX() + (game.interfaceFrame.getWidth() - numText.getWidth()) / 2, game.intBar.getY() + 5);
				this.numText.paint(graphics);
				
				// Using the best score's digit count here gives the points the same rightmost
				// digit column as the best score above.
				game.drawNumber(
						graphics, 
						game.clearNumbers, 
						canvas.points, 
						game.interfaceFrame.getX() + (game.interfaceFrame.getWidth() - (game.digitCount(game.bestScore) * game.clearNumbers.getWidth())) / 2 + (game.digitCount(game.bestScore) - 1) * game.clearNumbers.getWidth(), 
						this.numText.getY() + this.numText.getHeight() + 5, 
						game.clearNumbers.getWidth(), 
						0, 
						0);
			} // counting - best & combo
			
			else if(state == stateAsk)
			{
				this.banner.paint(graphics);
				this.askPanel.paint(graphics);
				
				if(this.selection == 0)
				{
					// The left choice sits at the panel's x plus 15 and the right choice at plus
					// 55, both 20 pixels below the panel's top.
					this.yesNo.setFrame(0);
					this.yesNo.setPosition(askPanel.getX() + 15, askPanel.getY() + 20);
					this.yesNo.paint(graphics);

					this.yesNo.setFrame(3);
					this.yesNo.setPosition(askPanel.getX() + 55, askPanel.getY() + 20);
					this.yesNo.paint(graphics);

				} // answer = yes!
				
				else if(this.selection == 1)
				{
					this.yesNo.setFrame(2);
					this.yesNo.setPosition(askPanel.getX() + 15, askPanel.getY() + 20);
					this.yesNo.paint(graphics);

					this.yesNo.setFrame(1);
					this.yesNo.setPosition(askPanel.getX() + 55, askPanel.getY() + 20);
					this.yesNo.paint(graphics);

				} // answer = no!!
				
				// Only the end of the wipe ends the loop; the letterbox, flush and sleep below
				// still run once more after finished is set.
				if(this.fade != null)
				{
					this.fade.drawWipe(graphics);
					if(this.fade.drawWipe(graphics))
					{
						if(this.selection == 0)
						{
							this.finished = true;
							System.gc();
							this.game.w_PlayState = this.game.w_RetryState;
						}
						else
						{
							this.finished = true;
				 			System.gc();
							this.game.w_PlayState = this.game.w_ExitState;
						}
					}
				} // fade
			} // answer
			
			
			// The letterbox is drawn after all the state drawing in each pass, so it lies above
			// that drawing and above the wipe.
			this.game.drawLetterbox();
			
			this.frameCount++;
			
			this.canvas.flushGraphics();
			
			//SETTING FPS
			this.frameTime = (int)(System.currentTimeMillis() - startTime);
			
			// sleep out the rest of a 33 ms frame
			if (this.frameTime <= 33)
			{
				try {
					// A pass that takes 12 ms sleeps for 21 ms; a pass that takes longer than 33
					// ms starts the next pass at once.
					Thread.sleep(33 - this.frameTime);
				}
				catch (InterruptedException ie){
				}
			}
		}
	}
}
