/*
 * Models one item that is thrown up from the bottom edge of the screen's background, arcs across
 * it, and can be hit before it falls back out. activate takes a kind from the screen's shared
 * numberSlots vector and removes it. paint moves and draws the item each frame, and when the item
 * drops past the bottom edge paint returns its kind to the vector as a new Token. hit marks the
 * item collected, so paint plays the effect animation and then moves the sprite to sequence 1,
 * which stops the flight step.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

import com.fenvinix.title.MainCanvas;
import com.fenvinix.title.SceneRunner;

public final class FallingItem {
   private MainCanvas canvas;
   private GameplayScreen screen;
   private AnimSprite sprite;
   private AnimSprite effect;
   private int x;
   private int y;
   private float velocityY;
   private float drag;
   private float velocityX;
   private byte kind;
   private boolean active;
   private boolean collected;
   /**
    * Threshold for activate: a roll of randomInt(100) must be above it. The constructor replaces
    * it with 100 minus a per-level table entry, so a table value of 30 gives 70 and only rolls
    * above 70 activate.
    */
   private int spawnChance = 80;
   private long frameTime;
   /**
    * Counts paint calls on sequence 1 in which the effect is on or past its last frame; passing
    * screen.lives sinks the item and sets gameOver.
    */
   private int landCount;

   public FallingItem(MainCanvas canvas, GameplayScreen screen, AnimSprite sprite, AnimSprite effect) {
      this.canvas = canvas;
      this.screen = screen;
      this.sprite = sprite;
      this.effect = effect;
      // The level column is selectedOption * 5 + flag, as in every per-level table here; option 1
      // with flag 2 reads column 7.
      this.spawnChance = 100 - screen.bossInterval[3][canvas.selectedOption * 5 + canvas.flag];
   }

   public final void paint(Graphics graphics) {
      // A zero frame duration falls back to 33 ms.
      if (this.screen.frameMillis == 0L) {
         this.frameTime = 33L;
      } else {
         this.frameTime = this.screen.frameMillis;
      }

      if (this.active) {
         if (!this.screen.gameOver) {
            // In flight, offsetSum gives the new vertical velocity from position, drag and both
            // velocities, and the position then moves by the velocities, truncated to int.
            if (this.sprite.sequence == 0) {
               this.velocityY = GameplayScreen.offsetSum(this.x, this.y, this.drag, this.velocityX, this.velocityY);
               this.x = (int)((float)this.x + this.velocityX);
               this.y = (int)((float)this.y + this.velocityY);
            } else if (this.sprite.sequence == 1) {
               // frame.length / 4 - 1 is taken as the last frame index, the same test GameScene
               // uses to end its start animation.
               if (this.effect.frameIndex >= this.effect.frame.length / 4 - 1) {
                  ++this.landCount;
               }

               // After the effect has stayed on its last frame for more than lives frames, the
               // item sinks 8 px a frame, moved one pixel along its horizontal direction.
               if (this.landCount > this.screen.lives) {
                  if (this.velocityX > 0.0F) {
                     ++this.x;
                  } else {
                     --this.x;
                  }

                  this.y += 8;
                  this.screen.gameOver = true;
               }
            }
         }

         // Dropping past the bottom edge hands the kind back to numberSlots so activate can draw
         // it again, and ends the game if missCount is already 1 or more.
         if (this.y > ((Layer)this.screen.background).getY() + ((Layer)this.screen.background).getHeight()) {
            this.screen.numberSlots.addElement(new Token(this.kind));
            if (this.canvas.missCount >= 1 && !this.screen.gameOver) {
               this.screen.gameOver = true;
            }

            this.reset();
         }

         // Strict less-than: reset leaves y exactly on the bottom edge, so a just-reset item is
         // not drawn.
         if (this.y < ((Layer)this.screen.background).getY() + ((Layer)this.screen.background).getHeight()) {
            this.sprite.setPosition(this.x, this.y);
            this.sprite.paint(graphics, 0, 0);
            // The kind's digit is drawn over the lower right of the sprite, two digit-heights
            // above its bottom, only until the item is collected.
            if (!this.collected) {
               ((Layer)this.screen.gameNumbers).setPosition(this.sprite.x + (this.sprite.getWidth() - ((Layer)this.screen.gameNumbers).getWidth()), this.sprite.y + this.sprite.getHeight() - 2 * ((Layer)this.screen.gameNumbers).getHeight());
               this.screen.gameNumbers.setFrame(this.kind);
               this.screen.gameNumbers.paint(graphics);
            }

            if (this.collected) {
               // On effect frame 2 the sprite switches once from flight to sequence 1.
               if (this.effect.frameIndex == 2 && this.sprite.sequence == 0) {
                  this.sprite.setSequence((short)1);
               }

               if (this.effect.frameIndex < this.effect.frame.length / 4 - 1) {
                  // Frame times under 20 ms step the effect one frame at a time instead of
                  // advancing it by elapsed time.
                  if (this.frameTime >= 20L) {
                     this.effect.advance(this.frameTime);
                  } else {
                     this.effect.nextFrame();
                  }

                  this.effect.setPosition(this.sprite.x - 20, this.sprite.y - 20);
                  this.effect.paint(graphics, 0, 0);
               }
            }
         }
      }

   }

   public final boolean isActive() {
      return this.active;
   }

   public final byte getKey() {
      return this.kind;
   }

   /**
    * Counts only when the sprite box overlaps the canvas horizontally and the background
    * vertically and the item is not yet collected, so repeated calls count once. When sound is on,
    * sfxKill is stopped unless its state is 300. attackReady ends true only if allSoundsReady
    * allowed the switch sound to restart.
    */
   public final void hit() {
      if (this.x < ((Displayable)this.canvas).getWidth() && this.x + this.sprite.getWidth() >= 0 && this.y < ((Layer)this.screen.background).getY() + ((Layer)this.screen.background).getHeight() && this.y + this.sprite.getHeight() >= ((Layer)this.screen.background).getY() && !this.collected) {
         this.collected = true;
         this.effect.setSequence((short)-1);
         this.effect.frameIndex = 0;
         ++this.canvas.missCount;
         if (SceneRunner.soundOn) {
            this.screen.attackReady = false;
            if (this.screen.w_SwitchSound != null) {
               if (this.screen.sfxKill.getState() != 300) {
                  this.screen.sfxKill.stop();
               }

               if (this.screen.allSoundsReady()) {
                  this.screen.w_SwitchSound.restart(1);
                  this.screen.attackReady = true;
               }
            }
         }
      }

   }

   public final void activate() {
      // Needs a kind in numberSlots, a roll above spawnChance and an idle item. reset runs first
      // to clear active, collected and landCount. The drawn kind is removed so it cannot be drawn
      // again until paint returns it.
      if (this.screen.numberSlots.size() >= 1 && this.screen.randomInt(100) > this.spawnChance && !this.active) {
         this.reset();
         int i = 0;
         int index = this.screen.randomInt(this.screen.numberSlots.size());
         this.kind = ((Token)this.screen.numberSlots.elementAt(index)).getKind();
         this.screen.numberSlots.removeElementAt(index);
         this.active = true;
      }

   }

   private void reset() {
      // Picks a side by coin flip. The left side starts at a random multiple of 20 with rightward
      // speed 4 + randomInt(3) + the level's time_limit[0] entry. The right side starts up to 20
      // px in from the right edge with the same speed pointing left.
      if (this.screen.randomInt(2) == 0) {
         this.x = 20 * this.screen.randomInt(5);
         this.velocityX = (float)(this.screen.randomInt(3) + 4 + this.screen.time_limit[0][this.canvas.selectedOption * 5 + this.canvas.flag]);
      } else {
         this.x = ((Displayable)this.canvas).getWidth() - this.sprite.getWidth() - 10 * this.screen.randomInt(3);
         this.velocityX = (float)(-1 * (this.screen.randomInt(3) + 4) + -this.screen.time_limit[0][this.canvas.selectedOption * 5 + this.canvas.flag]);
      }

      // Starts on the background's bottom edge moving up at 15 + randomInt(3), with drag 0.6 plus
      // a tenth of randomInt(2).
      this.y = ((Layer)this.screen.background).getY() + ((Layer)this.screen.background).getHeight();
      this.drag = (float)(0.6D + (double)this.screen.randomInt(2) * 0.1D);
      this.velocityY = (float)(-15 - this.screen.randomInt(3));
      this.collected = false;
      this.active = false;
      this.landCount = 0;
      this.sprite.setSequence((short)0);
   }
}
