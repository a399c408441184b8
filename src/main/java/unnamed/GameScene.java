/*
 * Shows a pre-game information screen and then a start animation before play begins. The
 * constructor loads the start animation and, for one option/flag pair, an endless image; fills
 * gameScreen.laneSlots with one Mark per enemy type present in the level; and prepares the record
 * effect. runLoop then redraws at about 30 frames per second until the start animation reaches its
 * last frame. In state 0 it draws the stage label or endless image, the unit counts and a pair of
 * numbers beside a line. A key press moves it to the animation state.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.MainCanvas;
import com.fenvinix.title.SceneRunner;

public final class GameScene {
   /**
    * Time the previous loop pass took, used to pad each frame to 33 ms.
    */
   private long elapsedMillis;
   private long frameTime;
   private long startTime;
   private boolean finished;
   private MainCanvas canvas;
   private Graphics graphics;
   private GameplayScreen gameScreen;
   /**
    * Frames drawn in the current state; the key press is ignored until at least one frame has been
    * shown, and it is reset to 0 when switching to the animation.
    */
   private int frameCount;
   private AnimSprite startSprite;
   private Sprite endlessSprite;
   /**
    * 0 shows the information screen; stateAnim plays the start sprite and ends the loop at its
    * last frame.
    */
   private short state = 0;
   private short stateNone = 0;
   private short stateAnim = 1;

   public GameScene(MainCanvas canvas, Graphics graphics, GameplayScreen gameScreen) {
      this.canvas = canvas;
      this.graphics = graphics;
      this.gameScreen = gameScreen;
      ((Canvas)canvas).setFullScreenMode(true);
      // The clip covers the whole canvas, so later paints in this scene are not cut off.
      graphics.setClip(0, 0, ((Displayable)canvas).getWidth(), ((Displayable)canvas).getHeight());
      this.elapsedMillis = 33L;
      GameScene scene = this;
      this.startSprite = AnimSprite.load("start", "/file/newsprite/");
      // Centres the start animation over the background.
      scene.startSprite.setPosition(((Layer)scene.gameScreen.background).getX() + (((Layer)scene.gameScreen.background).getWidth() - scene.startSprite.getWidth()) / 2, ((Layer)scene.gameScreen.background).getY() + (((Layer)scene.gameScreen.background).getHeight() - scene.startSprite.getHeight()) / 2);
      // Sequence -1 and frame 0 are set before playback, the same setup used below for the record
      // effect and in FallingItem for the hit effect.
      scene.startSprite.setSequence((short)-1);
      scene.startSprite.frameIndex = 0;
      // Only option 2 with flag 5 loads endlessSprite. runLoop draws it in place of the stage
      // digits under that same test, and it stays null otherwise.
      if (scene.canvas.selectedOption == 2 && scene.canvas.flag == 5) {
         scene.endlessSprite = SpriteLoader.loadSprite("/images/game/endless.png");
      }

      this.loadItems();
      // The sound and the effect animation below both depend on points differing from
      // bestScore or being zero.
      if (SceneRunner.soundOn && (canvas.points != gameScreen.bestScore || canvas.points == 0)) {
         gameScreen.playSound((byte)1, "score.wav");
      }

      if (canvas.points != gameScreen.bestScore || canvas.points == 0) {
         gameScreen.effectAnim = AnimSprite.load("newrec", "/file/newsprite/");
         gameScreen.effectAnim.setSequence((short)-1);
         gameScreen.effectAnim.frameIndex = 0;
      }

      System.gc();
      this.state = 0;
   }

   /**
    * Scans the soldier, boss and shield count tables in that order. Each type with a positive
    * count in this level's column gets a Mark made from its index, a value parsed from row 1 of
    * the matching names table, the count and a category byte 0, 1 or 2, and bumps that category's
    * lane counter. The append order sets the row order drawn in runLoop. Byte.parseByte throws
    * NumberFormatException if a names entry is not a decimal byte.
    */
   private void loadItems() {
      for(int i = 0; i < this.gameScreen.soldierCounts.length; ++i) {
         if (this.gameScreen.soldierCounts[i][this.canvas.selectedOption * 5 + this.canvas.flag] > 0) {
            this.gameScreen.laneSlots.addElement(new Mark((byte)i, Byte.parseByte(this.gameScreen.soldierNames[1][i]), this.gameScreen.soldierCounts[i][this.canvas.selectedOption * 5 + this.canvas.flag], 0, 0, (byte)0));
            gameScreen.normalLanes++;
         }
      }

      for(int i = 0; i < this.gameScreen.bossCounts.length; ++i) {
         if (this.gameScreen.bossCounts[i][this.canvas.selectedOption * 5 + this.canvas.flag] > 0) {
            this.gameScreen.laneSlots.addElement(new Mark((byte)i, Byte.parseByte(this.gameScreen.bossNames[1][i]), this.gameScreen.bossCounts[i][this.canvas.selectedOption * 5 + this.canvas.flag], 0, 0, (byte)1));
            this.gameScreen.throwerLanes++;
         }
      }

      for(int i = 0; i < this.gameScreen.shieldCounts.length; ++i) {
         if (this.gameScreen.shieldCounts[i][this.canvas.selectedOption * 5 + this.canvas.flag] > 0) {
            this.gameScreen.laneSlots.addElement(new Mark((byte)i, Byte.parseByte(this.gameScreen.shieldNames[1][i]), this.gameScreen.shieldCounts[i][this.canvas.selectedOption * 5 + this.canvas.flag], 0, 0, (byte)2));
            this.gameScreen.pieceLanes++;
         }
      }

   }

   /**
    * Blocks the calling thread until finished is set. Each pass reads keys, clears to black,
    * paints the background, draws the current state, flushes, then sleeps out the rest of 33 ms.
    */
   public final void runLoop() {
      while(!this.finished) {
         this.startTime = System.currentTimeMillis();
         GameScene scene = this;
         // A key state of -5 or 53 starts the animation, but only from state 0 and only after the
         // first frame.
         switch(scene.canvas.getKeyStates()) {
         case -5:
         case 53:
            if (scene.frameCount > 0 && scene.state == 0) {
               scene.state = scene.stateAnim;
               scene.frameCount = 0;
            }
            break;
         default:
            break;
         }

         Graphics graphics = this.graphics;
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, ((Displayable)scene.canvas).getWidth(), ((Displayable)scene.canvas).getHeight());
         scene.gameScreen.background.paint(graphics);
         if (scene.state == 0) {
            scene.gameScreen.interfaceFrame.paint(graphics);
            if (scene.canvas.selectedOption == 2 && scene.canvas.flag == 5) {
               ((Layer)scene.endlessSprite).setPosition(((Layer)scene.gameScreen.interfaceFrame).getX() + (((Layer)scene.gameScreen.interfaceFrame).getWidth() - ((Layer)scene.endlessSprite).getWidth()) / 2, ((Layer)scene.gameScreen.interfaceFrame).getY() + 25);
               scene.endlessSprite.paint(graphics);
            } else {
               // Draws the stage label, then three digit frames each one digit-width further
               // right: selectedOption + 2, frame 0, then flag + 2. Option 1 with flag 3 draws
               // frames 3, 0 and 5.
               scene.gameScreen.stageFrame.paint(graphics);
               scene.gameScreen.intStatNumbers.setFrame(scene.canvas.selectedOption + 2);
               ((Layer)scene.gameScreen.intStatNumbers).setPosition(((Layer)scene.gameScreen.stageFrame).getX() + ((Layer)scene.gameScreen.stageFrame).getWidth() + 5, ((Layer)scene.gameScreen.stageFrame).getY() - 3);
               scene.gameScreen.intStatNumbers.paint(graphics);
               scene.gameScreen.intStatNumbers.setFrame(0);
               ((Layer)scene.gameScreen.intStatNumbers).setPosition(((Layer)scene.gameScreen.stageFrame).getX() + ((Layer)scene.gameScreen.stageFrame).getWidth() + 5 + ((Layer)scene.gameScreen.intStatNumbers).getWidth(), ((Layer)scene.gameScreen.stageFrame).getY() - 3);
               scene.gameScreen.intStatNumbers.paint(graphics);
               scene.gameScreen.intStatNumbers.setFrame(scene.canvas.flag + 2);
               ((Layer)scene.gameScreen.intStatNumbers).setPosition(((Layer)scene.gameScreen.stageFrame).getX() + ((Layer)scene.gameScreen.stageFrame).getWidth() + 5 + 2 * ((Layer)scene.gameScreen.intStatNumbers).getWidth(), ((Layer)scene.gameScreen.stageFrame).getY() - 3);
               scene.gameScreen.intStatNumbers.paint(graphics);
            }

            scene.gameScreen.intBar.paint(graphics);
            scene.gameScreen.attackText.paint(graphics);

            // The first three marks go in a column 25 px into the frame and later ones in a column
            // at 85 px, with rows 28 px apart. The fifth mark (i = 4) lands in the right column,
            // second row, at attackText y + 43.
            for(int i = 0; i < scene.gameScreen.laneSlots.size(); ++i) {
               Mark mark = (Mark)scene.gameScreen.laneSlots.elementAt(i);
               if (i < 3) {
                  // One unitSprites entry per lane is shared by every row that uses it, so its
                  // frame and position are set just before each paint.
                  scene.gameScreen.unitSprites[mark.getLane()].setFrame(mark.getFrame());
                  ((Layer)scene.gameScreen.unitSprites[mark.getLane()]).setPosition(((Layer)scene.gameScreen.interfaceFrame).getX() + 25, ((Layer)scene.gameScreen.attackText).getY() + 15 + i * 28);
                  scene.gameScreen.unitSprites[mark.getLane()].paint(graphics);
                  // munbAttack frame 0 is drawn 5 px right of the unit sprite, and drawNumber puts
                  // the mark's amount 20 px right of it.
                  scene.gameScreen.munbAttack.setFrame(0);
                  ((Layer)scene.gameScreen.munbAttack).setPosition(((Layer)scene.gameScreen.unitSprites[mark.getLane()]).getX() + ((Layer)scene.gameScreen.unitSprites[mark.getLane()]).getWidth() + 5, ((Layer)scene.gameScreen.unitSprites[mark.getLane()]).getY() + 10);
                  scene.gameScreen.munbAttack.paint(graphics);
                  GameplayScreen.drawNumber(graphics, scene.gameScreen.munbAttack, mark.getAmount(), ((Layer)scene.gameScreen.unitSprites[mark.getLane()]).getX() + ((Layer)scene.gameScreen.unitSprites[mark.getLane()]).getWidth() + 20, ((Layer)scene.gameScreen.unitSprites[mark.getLane()]).getY() + 10, ((Layer)scene.gameScreen.munbAttack).getWidth(), 1, 1);
               } else {
                  scene.gameScreen.unitSprites[mark.getLane()].setFrame(mark.getFrame());
                  ((Layer)scene.gameScreen.unitSprites[mark.getLane()]).setPosition(((Layer)scene.gameScreen.interfaceFrame).getX() + 85, ((Layer)scene.gameScreen.attackText).getY() + 15 + (i - 3) * 28);
                  scene.gameScreen.unitSprites[mark.getLane()].paint(graphics);
                  scene.gameScreen.munbAttack.setFrame(0);
                  ((Layer)scene.gameScreen.munbAttack).setPosition(((Layer)scene.gameScreen.unitSprites[mark.getLane()]).getX() + ((Layer)scene.gameScreen.unitSprites[mark.getLane()]).getWidth() + 5, ((Layer)scene.gameScreen.unitSprites[mark.getLane()]).getY() + 10);
                  scene.gameScreen.munbAttack.paint(graphics);
                  GameplayScreen.drawNumber(graphics, scene.gameScreen.munbAttack, mark.getAmount(), ((Layer)scene.gameScreen.unitSprites[mark.getLane()]).getX() + ((Layer)scene.gameScreen.unitSprites[mark.getLane()]).getWidth() + 20, ((Layer)scene.gameScreen.unitSprites[mark.getLane()]).getY() + 10, ((Layer)scene.gameScreen.munbAttack).getWidth(), 1, 1);
               }
            }

            ((Layer)scene.gameScreen.lineSprite).setPosition(((Layer)scene.gameScreen.intBar).getX() + 95, ((Layer)scene.gameScreen.intBar).getY() + 6);
            scene.gameScreen.lineSprite.paint(graphics);
            // The level's time_limit[2] value is drawn on both sides of the line sprite. The left
            // copy starts one digit width plus 2 px left of the line. The right copy is moved
            // right by its digit count times (digit width - 2).
            GameplayScreen.drawNumber(graphics, scene.gameScreen.munbAttack, scene.gameScreen.time_limit[2][scene.canvas.selectedOption * 5 + scene.canvas.flag], ((Layer)scene.gameScreen.lineSprite).getX() - ((Layer)scene.gameScreen.munbAttack).getWidth() - 2, ((Layer)scene.gameScreen.lineSprite).getY(), ((Layer)scene.gameScreen.munbAttack).getWidth(), 1, 1);
            GameplayScreen.drawNumber(graphics, scene.gameScreen.munbAttack, scene.gameScreen.time_limit[2][scene.canvas.selectedOption * 5 + scene.canvas.flag], ((Layer)scene.gameScreen.lineSprite).getX() + ((Layer)scene.gameScreen.lineSprite).getWidth() + GameplayScreen.digitCount(scene.gameScreen.time_limit[2][scene.canvas.selectedOption * 5 + scene.canvas.flag]) * (((Layer)scene.gameScreen.munbAttack).getWidth() - 2), ((Layer)scene.gameScreen.lineSprite).getY(), ((Layer)scene.gameScreen.munbAttack).getWidth(), 1, 1);
         } else if (scene.state == scene.stateAnim) {
            if (scene.gameScreen.frameMillis == 0L) {
               scene.frameTime = 33L;
            } else {
               scene.frameTime = scene.gameScreen.frameMillis;
            }

            // The frame duration has the same 33 ms fallback as FallingItem uses.
            scene.startSprite.advance(scene.frameTime);
            scene.startSprite.paint(graphics, 0, 0);
            // Reaching the last frame index, frame.length / 4 - 1, ends the loop after this pass
            // is flushed.
            if (scene.startSprite.frameIndex >= scene.startSprite.frame.length / 4 - 1) {
               scene.finished = true;
               System.gc();
            }
         }

         ++scene.frameCount;
         ((GameCanvas)scene.canvas).flushGraphics();
         // If the pass took 33 ms or less, the thread sleeps the rest: 12 ms of work gives a 21 ms
         // sleep. Slower passes run back to back, and an interrupted sleep simply ends early.
         this.elapsedMillis = (int)(System.currentTimeMillis() - this.startTime);
         if (this.elapsedMillis <= 33L) {
            try {
               Thread.sleep(33L - this.elapsedMillis);
            } catch (InterruptedException ex) {
            }
         }
      }

   }
}
