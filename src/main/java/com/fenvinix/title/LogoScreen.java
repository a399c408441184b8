package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.SoundPlayer;
import unnamed.SpriteLoader;

/**
 * Logo splash screen with fade effect.
 * Shows the logo before the sound confirm screen.
 */
public final class LogoScreen {

    private MainCanvas canvas;
    private Graphics graphics;

  private int[] lineColors;//translucent white column drawn over the logo

  private Sprite logo;//logo

  static final int LOGO_DURATION=66;

  private int timer=0;
  private long frameStart;
  private long delay;
      private SoundPlayer sound;

  private long fadeTime=100;
  private long fadeTimer=fadeTime;
  private int fadeAmount=3;

  private boolean finished;

  /**
   * Constructor. Loads the logo image and creates the logo sound.
   * @param canvas the MainCanvas instance.
   * @param graphics the Graphics context.
   */
  public LogoScreen(MainCanvas canvas, Graphics graphics){
    this.canvas=canvas;
    this.graphics=graphics;

    delay=33;

    // One entry per screen row: each drawRGB call paints a one-pixel-wide column of this height,
    // so the array must be at least canvas height long.
    lineColors=new int[canvas.getHeight()];

    logo=SpriteLoader.loadSprite("/images/e7play_logo.png");
    logo.setPosition((canvas.getWidth()-logo.getWidth())/2,(canvas.getHeight()-logo.getHeight())/2);

    // Alpha 0x77 with processAlpha true, so every stacked layer whitens the logo further; removing
    // one layer per step fades the logo in.
    fillColor(lineColors,0x77ffffff);

      if (sound == null){
           sound = new SoundPlayer("/sounds/logo.mid", "audio/midi");
      sound.setVolume(canvas.getVolume());
    }

  }

  /**
   * Main loop: fades the logo in, waits a while and then moves on to the next scene.
   */
  public final void showLogo(){
    while(!finished){
      frameStart = System.currentTimeMillis();

      graphics.setColor(255,255,255);
      graphics.fillRect(0,0,canvas.getWidth(),canvas.getHeight());

      logo.paint(graphics);

      // each pass covers the screen with another translucent white layer
      for(int j=0;j<fadeAmount;j++)//number of layers
        for(int i=0;i<canvas.getWidth();i++){
          graphics.drawRGB(lineColors,0,1,i,0,1,canvas.getHeight(),true);
        }


      // With fadeTime 100 and a 33 ms step the timer goes 100, 67, 34, 1, then is clamped to 0,
      // then reloads and drops a layer. That is about five frames per layer.
      if(fadeAmount>0){
        if(fadeTimer==0){
          fadeTimer=fadeTime;

          if(fadeAmount>=1){
            fadeAmount--;
          }
        }
        else{
          fadeTimer-=33;
          if(fadeTimer<0){
            fadeTimer=0;
          }
        }
      }

      // This is true for exactly one frame. The next frame sees fadeTimer 0, reloads it and drops
      // fadeAmount to 2.
      if(fadeAmount==3&&fadeTimer==0)
          sound.start(1);

      if(fadeAmount==0){
        timer++;

        // This fires 67 frames after the fade ends, about 2.2 s at 33 ms. Scene 2 is
        // ConfirmScreen.
        if(timer>LOGO_DURATION){
          if (sound!= null) {
                sound.close();
                sound = null;

                java.lang.System.gc();
          }
            finished=true;
            SceneRunner.nextScene=2;

                    java.lang.System.gc();
        }
      }

      canvas.flushGraphics();

      // Limit speed
      delay=(int)(System.currentTimeMillis()-frameStart);
      if(delay<=33) {
          try {
                Thread.sleep(33-delay);
          } catch (InterruptedException e){
          }
      }
    }
  }

  private static void fillColor(int[] array,int value){
    // Skips the refill when the first entry already holds the value.
    if(array[0]!=value){
      for(int i=array.length-1;i>=0;i--)
        array[i]=value;
    }
  }
}
