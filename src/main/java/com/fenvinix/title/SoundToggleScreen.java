/*
 * Lets the player pick one of two options with the up/down keys, moving a highlight sprite over a
 * centered background. On confirm it sets the canvas volume to 80 for the first option or 0 for
 * the second, then sets SceneRunner.nextScene to 1 so the scene loop shows the LogoScreen.
 */
package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sound on/off selection screen.
 */
public final class SoundToggleScreen {

	private long delay;

  private short selection;
  private Sprite toggleSprite, background;
  private short aValue;

  private boolean finished;

  private MainCanvas canvas;
	private Graphics graphics;

    /**
     * Constructor. Loads background and toggle sprites.
     * @param canvas the MainCanvas instance.
     * @param graphics the Graphics context.
     */
    public SoundToggleScreen(MainCanvas canvas,Graphics graphics){
		this.canvas=canvas;
		this.graphics=graphics;

		canvas.setFullScreenMode(true);

		delay=33;

		try{
			background = new Sprite(Image.createImage("/images/musicbg.png"));

			Image toggle = Image.createImage("/images/onoff.png");
			// Frames are the image's full width and half its height, giving two frames stacked
			// vertically, with frame 0 the top half.
			toggleSprite = new Sprite(toggle, toggle.getWidth(), toggle.getHeight()/2);

			java.lang.System.gc();
		} catch(IOException ioe){
			System.err.println("Failed loading images!");
		}

		background.setPosition((canvas.getWidth()-background.getWidth())/2,(canvas.getHeight()-background.getHeight())/2);

		toggleSprite.setFrame(0);
		toggleSprite.setPosition(background.getX()+22,background.getY()+50);

		selection=0;
  }

    /**
     * Main loop for the sound toggle screen.
     */
    public final void runLoop() {
		while(!finished){
			switch(canvas.getKeyStates()){
				case -5:
				case Canvas.KEY_NUM5:
                                        // Volume is aValue times 20: option 0 gives 4*20 = 80 and
                                        // option 1 gives 0; VolumeScreen later reads 80 back as
                                        // level 4.
                                        if(selection==0){
                                          aValue=4;
                                          canvas.setVolume(aValue*20);
                                        }
                                        else if(selection==1){
                                          aValue=0;
                                          canvas.setVolume(aValue*20);
                                        }

                                        finished=true;
                                        SceneRunner.nextScene=1;

                                        java.lang.System.gc();
					break;
				case -1:
				case Canvas.KEY_NUM2:
					// Selection wraps between 0 and 1: decrementing 0 gives -1, which is reset to
					// 1, and incrementing 1 gives 2, which is reset to 0.
					selection--;
					if(selection<0) selection=1;
					break;
				case -2:
				case Canvas.KEY_NUM8:
					selection++;
					if(selection>1) selection=0;
					break;
			}


			if(selection==0){
				toggleSprite.setFrame(0);
				toggleSprite.setPosition(background.getX()+22,background.getY()+50);
			} else if(selection==1){
				toggleSprite.setFrame(1);
				// The second option moves the highlight 14 pixels lower than the first (64 instead
				// of 50 below the background's top).
				toggleSprite.setPosition(background.getX()+22,background.getY()+64);
			}

			Graphics g=graphics;
			g.setColor(255,255,255);
			g.fillRect(0,0,canvas.getWidth(),canvas.getHeight());

			background.paint(g);
			toggleSprite.paint(g);

			canvas.flushGraphics();

			try{
				// Sleeps a fixed 33 ms whatever the drawing time was.
				Thread.sleep(delay);
			} catch(InterruptedException e){
			}
		}
	}

}
