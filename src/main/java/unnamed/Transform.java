/*
 * Places one child sprite inside a parent sprite's frame. The constructor reads a mode byte and
 * param from the stream. draw then works out where the child lands under the frame's transform and
 * paints it at entry param, with the two transforms composed.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Transform extends Symmetry {
   byte mode;
   private short param;

   public Transform(DataInputStream in) {
      try {
         this.mode = in.readByte();
         this.param = in.readShort();
      } catch (Exception exception) {
         exception.printStackTrace();
      }

   }

   public final void draw(Graphics g, AnimSprite sprite, AnimSprite target, int x, int y, int width, int height, int frameTransform, int transform) {
      if (sprite != null && target != null && this.param >= 0) {
         int w0 = sprite.width;
         int h0 = sprite.height;
         int w1 = target.width;
         int h1 = target.height;
         int x1 = x + width;
         int y1 = y + height;
         // width and height act as the element's offsets, and mirrored cases reflect them across
         // the parent box. Case 2 with a 100-wide parent, offset 10 and a 20-wide child gives x1 =
         // x + 70. Cases 4 to 7 swap the offsets.
         switch(frameTransform) {
         case 0:
         default:
            break;
         case 1:
            x1 = x + width;
            y1 = y + h0 - height - h1;
            break;
         case 2:
            x1 = x + w0 - width - w1;
            break;
         case 3:
            x1 = x + w0 - width - w1;
            y1 = y + h0 - height - h1;
            break;
         case 4:
            x1 = x + height;
            y1 = y + width;
            break;
         case 5:
            x1 = x + h0 - height - w1;
            y1 = y + width;
            break;
         case 6:
            x1 = x + height;
            y1 = y + w0 - width - h1;
            break;
         case 7:
            x1 = x + h0 - height - w1;
            y1 = y + w0 - width - h1;
         }

         target.frameIndex = this.param;
         target.transform = Symmetry.compose(transform, frameTransform);
         target.paint(g, x1, y1);
      }
   }
}
