/*
 * Shows a volume panel with a level from 0 to 5, each step worth 20 on the canvas volume. The
 * left/right keys change the level and push it at once to both the canvas and the given
 * SoundPlayer. Confirm only ends runLoop and leaves SceneRunner.nextScene untouched, so control
 * returns to the caller.
 */
package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.SoundPlayer;

/**
 * Volume control screen.
 * Shows a small panel with volume icon and level bar
 * that can be adjusted via keypad.
 */
public final class VolumeScreen
{
  private Graphics graphics;
  private SoundPlayer sound;
  private MainCanvas canvas;

  private boolean finished = false;
  private short volume;
  private long delay;

  private Sprite volMenu;
  private Sprite spVolume;
  private Sprite volSkin;

  public VolumeScreen(MainCanvas canvas, Graphics graphics, SoundPlayer sound)
  {
    this.canvas = canvas;
    this.graphics = graphics;
    this.sound = sound;

    canvas.setFullScreenMode(true);

    delay = 33;

    try {
      volMenu = new Sprite(Image.createImage("/images/game/ask_menu.png"));

      spVolume = new Sprite(Image.createImage("/images/volume.png"));
      Image volImage = Image.createImage("/images/volume_bar.png");
      // The bar image is cut into five equal-width frames, one per level segment.
      volSkin = new Sprite(volImage, volImage.getWidth()/5, volImage.getHeight());
      System.gc();
    }
    catch (IOException ioe) {
      System.err.println("Failed loading images!");
    }

    // Maps the stored volume to a level, e.g. 80 / 20 = 4; any result outside 0 to 5, such as 120
    // giving 6, falls back to 2.
    volume = (short)(canvas.getVolume()/20);
    if (volume > 5 || volume < 0) volume = 2;

    volMenu.setPosition((canvas.getWidth()-volMenu.getWidth())/2, (canvas.getHeight()-volMenu.getHeight())/2);
    spVolume.setPosition(volMenu.getX() + (volMenu.getWidth() - spVolume.getWidth())/2, volMenu.getY() + (volMenu.getHeight() - spVolume.getHeight())/2);
  }

  public final void runLoop()
  {
    while (!finished) {
      int key = canvas.getKeyStates();
      switch (key) {
        case -5:
        case Canvas.KEY_NUM5:
          finished = true;
          break;
        case -3:
        case Canvas.KEY_NUM4:
          volume--;
          // Clamping keeps the written volume between 0 and 100.
          if (volume < 0) volume = 0;
          canvas.setVolume(volume*20);
          sound.setVolume(canvas.getVolume());
          break;
        case -4:
        case Canvas.KEY_NUM6:
          volume++;
          if (volume > 5) volume = 5;
          canvas.setVolume(volume*20);
          sound.setVolume(canvas.getVolume());
          break;
      }

      Graphics g = graphics;
      // The screen is not cleared, so the panel is painted over whatever the previous screen left.
      volMenu.paint(g);
      spVolume.paint(g);
      // Draws one segment per level, with frame i placed 23 plus i segment widths right of the
      // icon; level 3 draws frames 0 to 2.
      for (int i = 0; i < volume; i++) {
        volSkin.setFrame(i);
        volSkin.setPosition(spVolume.getX() + 23 + i*volSkin.getWidth(), spVolume.getY() + 3);
        volSkin.paint(g);
      }

      canvas.flushGraphics();

      try {
        Thread.sleep(delay);
      } catch (InterruptedException e) {
      }
    }
  }
}
