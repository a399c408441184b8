/*
 * Shows a centered dialog image on black with two side-by-side sprites, lets the player move
 * between them with the left/right keys, and on confirm stores the choice in SceneRunner.soundOn.
 * It also sets SceneRunner.nextScene to 3, which makes SceneRunner's loop build the TitleScreen
 * next. The constructor loads and positions everything, then runLoop repaints and polls the keys
 * about every 100 ms until confirm.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Confirm screen.
 *
 * Shows the wav_info question with yes/no choices and stores the answer
 * in <code>SceneRunner.soundOn</code>.
 */
public final class ConfirmScreen {
  private MainCanvas canvas;
  private Graphics graphics;

  // Timing
  private long frameDelay;

  private boolean finished = false;
  private javax.microedition.lcdui.Image wavInfo;
  private Sprite yesNoSprites[] = new Sprite[2];
  private short x, y;
  private boolean yesSelected = false;

    /**
     * Constructor. Loads sound dialog image and yes/no sprites.
     * @param canvas the MainCanvas instance.
     * @param graphics the Graphics context.
     */
    public ConfirmScreen(MainCanvas canvas, Graphics graphics) {
    this.canvas = canvas;
    this.graphics = graphics;

    canvas.setFullScreenMode(true);

    // x and y hold the screen centre until the sprites are placed, then are shifted to the image's
    // top-left corner; e.g. width 240 and image width 200 give x = 120 - 100 = 20.
    x = (short)(canvas.getWidth()/2);
    y = (short)(canvas.getHeight()/2);

    graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());

    frameDelay = 100;

    try {
      wavInfo = javax.microedition.lcdui.Image.createImage("/images/wav_info.png");

      yesNoSprites[0] = new Sprite(javax.microedition.lcdui.Image.createImage("/images/yesno_1.png"), 20, 10);
      yesNoSprites[1] = new Sprite(javax.microedition.lcdui.Image.createImage("/images/yesno_1.png"), 20, 10);
    }
    catch (Exception e) {
      System.out.println(e);
    }

    // setFrame indexes into these sequences, so sequence position 1 means raw frame 1 for the
    // first sprite and raw frame 3 for the second.
    yesNoSprites[0].setFrameSequence(new int[]{0, 1});
    yesNoSprites[1].setFrameSequence(new int[]{2, 3});

    // The first sprite sits one sprite width right of centre and the second two widths right; with
    // 20-pixel frames and centre 120 that is x 140 and 160.
    yesNoSprites[0].setPosition(x + yesNoSprites[0].getWidth(), y - wavInfo.getHeight()/4);
    yesNoSprites[1].setPosition(x + (yesNoSprites[0].getWidth()<<1), y - wavInfo.getHeight()/4);
    x = (short)(x - (wavInfo.getWidth()/2));
    y = (short)(y - (wavInfo.getHeight()/2));
  }

    /**
     * Main loop. Draws the dialog and handles left/right and fire key input.
     */
    public final void runLoop() {
    while (!finished) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
      graphics.drawImage(wavInfo, x, y, Graphics.TOP|Graphics.LEFT);

      // The two sprites always show opposite sequence positions, and yesSelected starts false.
      if (yesSelected) {
        yesNoSprites[0].setFrame(1);
        yesNoSprites[1].setFrame(0);
      }
      else {
        yesNoSprites[0].setFrame(0);
        yesNoSprites[1].setFrame(1);
      }

      yesNoSprites[0].paint(graphics);
      yesNoSprites[1].paint(graphics);

      canvas.flushGraphics();

      int key = canvas.getKeyStates();
      switch (key) {
        case -5:
        case Canvas.KEY_NUM5:
          finished = true;
          // The image references are dropped before the collection, and the loop exits after this
          // frame's sleep.
          wavInfo = null;
          yesNoSprites = null;
          java.lang.System.gc();
          SceneRunner.nextScene=3;

          if (yesSelected) SceneRunner.soundOn = true;
          else SceneRunner.soundOn = false;
          break;
        case Canvas.KEY_NUM6:
        case -4:
          yesSelected = false;
          break;
        case Canvas.KEY_NUM4:
        case -3:
          yesSelected = true;
          break;
      }

      try {
        Thread.sleep(frameDelay);
      } catch (InterruptedException e) {
      }
    }
  }
}
