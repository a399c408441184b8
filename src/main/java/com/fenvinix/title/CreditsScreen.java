package com.fenvinix.title;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Credits/about screen with scrolling text.
 */
public final class CreditsScreen {

    private MainCanvas canvas;
    private Graphics graphics;

    private long frameDelay;
    private long frameStart;

    private short scrollOffset;
    private Image background;

    private boolean finished;

    /**
     * Constructor. Builds the gradient background.
     * @param canvas the MainCanvas instance.
     * @param graphics the Graphics context.
     */
    public CreditsScreen(MainCanvas canvas, Graphics graphics){
      this.canvas=canvas;
      this.graphics=graphics;

      canvas.setFullScreenMode(true);

      frameDelay=33;

      buildBackground();
      // Text row 0 is drawn at height minus scrollOffset, so the text starts at mid-screen.
      scrollOffset=(short)(canvas.getHeight()/2);
  }

    private void buildBackground(){
    // Build the background just once
      background=Image.createImage(canvas.getWidth(),canvas.getHeight());
    Graphics g=background.getGraphics();

    // Bands are 10 px high, and height/10 + 1 of them cover the image. The height must be at least
    // 10, or the divisions throw ArithmeticException. Each channel runs from layoutWidth,
    // layoutHeight and layoutLineHeight at the top to layoutSpacing, layoutCharWidth and layoutMargin at the last band.
    // E.g. height 320 gives 33 bands with divisor 32.
    for(int i=0;i<=canvas.getHeight()/10;i++){
        g.setColor(canvas.layoutWidth-i*(canvas.layoutWidth-canvas.layoutSpacing)/(canvas.getHeight()/10),
                   canvas.layoutHeight-i*(canvas.layoutHeight-canvas.layoutCharWidth)/(canvas.getHeight()/10),
                   canvas.layoutLineHeight-i*(canvas.layoutLineHeight-canvas.layoutMargin)/(canvas.getHeight()/10));

        g.fillRect(0,i*10,canvas.getWidth(),10);
    }
  }

    /**
     * Main loop. Scrolls credits text upward one pixel per frame.
     */
    public final void runLoop(){
    while(!finished){
      frameStart=System.currentTimeMillis();

      // Ends once scrollOffset reaches height plus (labelsA + labelsB + 3 rows) times font height,
      // when the last row has scrolled off. E.g. 320 + 13*16 = 528, which is 368 frames after the
      // start value of 160.
      if(canvas.getHeight()+(canvas.labelsA.length+canvas.labelsB.length+3)*graphics.getFont().getHeight()-scrollOffset<=0)
        finished=true;

      // Any soft, arrow, fire or keypad key ends the screen early.
      switch(canvas.getKeyStates()){
        case -7:
        case -6:
        case -5:
        case -4:
        case -3:
        case -2:
        case -1:
        case Canvas.KEY_POUND:
        case Canvas.KEY_STAR:
        case Canvas.KEY_NUM0:
        case Canvas.KEY_NUM1:
        case Canvas.KEY_NUM2:
        case Canvas.KEY_NUM3:
        case Canvas.KEY_NUM4:
        case Canvas.KEY_NUM5:
        case Canvas.KEY_NUM6:
        case Canvas.KEY_NUM7:
        case Canvas.KEY_NUM8:
        case Canvas.KEY_NUM9:
          finished=true;
          break;
      }

      Graphics g=graphics;
      g.setColor(0,0,0);
      g.fillRect(0,0,canvas.getWidth(),canvas.getHeight());

      g.drawImage(background,0,0,Graphics.TOP|Graphics.LEFT);

      g.setColor(0,0,0);

      for (int i=0;i<2;i++){
          // A row is drawn only while its top lies between -10 and the screen height.
          if(canvas.getHeight()+i*g.getFont().getHeight()-scrollOffset>-10&&
             canvas.getHeight()+i*g.getFont().getHeight()-scrollOffset<canvas.getHeight())
            g.drawString(canvas.labelsA[i],canvas.getWidth()/2,canvas.getHeight()+i*g.getFont().getHeight()-scrollOffset,Graphics.HCENTER|Graphics.TOP);
      }

      // Row 2 holds the version line, built from the MIDlet-Version attribute.
      if(canvas.getHeight()+2*g.getFont().getHeight()-scrollOffset>-10&&
         canvas.getHeight()+2*g.getFont().getHeight()-scrollOffset<canvas.getHeight())
      {
        String str="版本：";
        g.drawString(str + ((MIDlet)GameMidlet.instance).getAppProperty("MIDlet-Version"),canvas.getWidth()/2,canvas.getHeight()+2*g.getFont().getHeight()-scrollOffset,Graphics.HCENTER|Graphics.TOP);
      }

      // labelsA from index 2 on is drawn one row lower to leave room for the version row. labelsA
      // needs at least two entries for the first loop.
      for (int i=2;i<canvas.labelsA.length;i++){
        if(canvas.getHeight()+(i+1)*g.getFont().getHeight()-scrollOffset>-10&&
           canvas.getHeight()+(i+1)*g.getFont().getHeight()-scrollOffset<canvas.getHeight())
          g.drawString(canvas.labelsA[i],canvas.getWidth()/2,canvas.getHeight()+(i+1)*g.getFont().getHeight()-scrollOffset,Graphics.HCENTER|Graphics.TOP);
      }

      for (int i=0;i<canvas.labelsB.length;i++){
        if(canvas.getHeight()+(canvas.labelsA.length+i+3)*g.getFont().getHeight()-scrollOffset>-10&&
           canvas.getHeight()+(canvas.labelsA.length+i+3)*g.getFont().getHeight()-scrollOffset<canvas.getHeight())
          g.drawString(canvas.labelsB[i],canvas.getWidth()/2,canvas.getHeight()+(canvas.labelsA.length+i+3)*g.getFont().getHeight()-scrollOffset,Graphics.HCENTER|Graphics.TOP);
      }

      // Scrolls one pixel per frame, about 30 px a second at 33 ms.
      scrollOffset++;

      canvas.flushGraphics();

      // Limit speed
      frameDelay=(int)(System.currentTimeMillis()-frameStart);
      if(frameDelay<=33) {
          try {
            Thread.sleep(33-frameDelay);
          } catch (InterruptedException e) {
          }
      }
    }

  }

}
