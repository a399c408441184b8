/*
 * Loads an animated sprite from a binary resource and plays it. readData fills the image parts,
 * drawable elements, frame types and sequences. setSequence then picks the active frame list,
 * where each entry is four shorts: frame type index, x offset, y offset and transform code.
 * advance, advanceOnce and nextFrame step frameIndex through that list, using the current frame
 * type's duration. paint draws the current entry with the entry's transform composed with the
 * sprite's own, and masked frames go through an offscreen buffer that becomes a single-colour
 * silhouette.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimSprite {
   public short width = 100;
   public short height = 100;
   public FrameImage[] parts;
   private SpriteFrame[] frameTypes;
   public Symmetry[] elements;
   private boolean clipped;
   private short[][] sequences;
   public AnimSprite[] children;
   public int x;
   public int y;
   public int frameIndex;
   public short[] frame;
   private boolean visible = true;
   private boolean cached = true;
   private Image buffer;
   private Graphics bufferGraphics;
   private int[] pixels;
   private int bgColor = -1;
   public int transform = 0;
   public byte sequence;
   private int tick = 0;

   /**
    * The first setSequence(-1) makes frame non-null. The default list, one entry per frame type,
    * is used when there are no sequences or when sequence 0 is null or empty.
    */
   private AnimSprite(DataInputStream in, String vStr, boolean optional) {
      this.readData(in, vStr, false);
      this.setSequence(-1);
      if (this.sequences != null) {
         this.setSequence(0);
         if (this.frame == null || this.frame.length == 0) {
            this.setSequence(-1);
            return;
         }
      } else {
         this.setSequence(-1);
      }

   }

   /**
    * The arrays are shared by reference, so editing an entry of frame or sequences affects both
    * sprites. Position, transform, tick, the buffer and bgColor are not copied and keep their
    * defaults.
    */
   public AnimSprite(AnimSprite x) {
      this.width = x.width;
      this.height = x.height;
      this.parts = x.parts;
      this.frameTypes = x.frameTypes;
      this.elements = x.elements;
      this.clipped = x.clipped;
      this.sequence = x.sequence;
      this.sequences = x.sequences;
      this.frame = x.frame;
      this.frameIndex = x.frameIndex;
      this.children = x.children;
   }

   /**
    * Fields are read in a fixed order, so the stream must sit at the start of a sprite record. On
    * an IOException the trace is printed and whatever was already read stays. commit picks
    * FrameImage.loadAlternate over FrameImage.load.
    */
   private void readData(DataInputStream in, String u, boolean commit) {
      try {
         this.width = in.readShort();
         this.height = in.readShort();
         this.parts = new FrameImage[in.readByte()];

         int s;
         for(s = 0; s < this.parts.length; ++s) {
            if (commit) {
               this.parts[s] = FrameImage.loadAlternate(String.valueOf(in.readInt()), u);
            } else {
               this.parts[s] = FrameImage.load(String.valueOf(in.readInt()), u);
            }
         }

         this.elements = new Symmetry[in.readShort()];

         for(s = 0; s < this.elements.length; ++s) {
            byte type;
            // Element types other than 0 and 1 leave the slot null and read no further bytes for
            // it.
            switch(type = in.readByte()) {
            case 0:
               this.elements[s] = new ImageElement(in);
               break;
            case 1:
               this.elements[s] = new Transform(in);
            }
         }

         this.frameTypes = new SpriteFrame[in.readShort()];

         for(s = 0; s < this.frameTypes.length; ++s) {
            this.frameTypes[s] = new SpriteFrame(in);
         }

         this.clipped = in.readBoolean();
         s = in.readByte();
         if (s > 0) {
            this.sequences = new short[s][];

            short c;
            for(s = 0; s < this.sequences.length; ++s) {
               // Sequence name, not kept
               in.readUTF();
               if ((c = in.readShort()) > 0) {
                  // Entry j starts at j << 2, and its transform is stored as one byte in the file;
                  // for c = 2 the array has 8 slots.
                  short[] entries = new short[c << 2];

                  for(int j = 0; j < c; ++j) {
                     entries[j << 2] = in.readShort();
                     entries[(j << 2) + 1] = in.readShort();
                     entries[(j << 2) + 2] = in.readShort();
                     entries[(j << 2) + 3] = (short)in.readByte();
                  }

                  this.sequences[s] = entries;
               } else {
                  // An empty sequence becomes one all-zero entry: frame type 0 with no offset and
                  // no transform.
                  this.sequences[s] = new short[4];
               }
            }
         }

         // Only the length of children is read, so its slots stay null; the boolean after it is
         // consumed and not kept.
         this.children = new AnimSprite[in.readByte()];
         in.readBoolean();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Any value that is not a valid sequence number, -1 included, builds the default list; with 3
    * frame types this is {0,0,0,0, 1,0,0,0, 2,0,0,0}. That path leaves frameIndex as it was, while
    * a valid number reuses the stored array and restarts at entry 0.
    */
   public final void setSequence(int sequence) {
      this.sequence = (byte)sequence;
      if (sequence != -1 && this.sequences != null && sequence < this.sequences.length) {
         this.frame = this.sequences[sequence];
         this.frameIndex = 0;
      } else {
         this.frame = new short[this.frameTypes.length << 2];

         for(int i = 0; i < this.frameTypes.length; ++i) {
            this.frame[i << 2] = (short)i;
         }

      }
   }

   /**
    * Returns true only on wrapping: with 3 entries and frameIndex 2, frameIndex becomes 0 and the
    * result is true.
    */
   public final boolean nextFrame() {
      int nextFrame = this.frameIndex + 1;
      this.frameIndex = nextFrame % (this.frame.length / 4);
      return nextFrame >= this.frame.length / 4;
   }

   /**
    * Each pass keeps only the remainder, so extra time is dropped unless the next frame is
    * shorter. For example, tick 0 plus dt 100 with duration 33 steps once and leaves tick at 1.
    */
   public final boolean advance(long dt) {
      this.tick = (int)((long)this.tick + dt);
      boolean hasAdvanced = false;

      while(this.tick > this.frameDuration()) {
         this.tick %= this.frameDuration();
         this.nextFrame();
         hasAdvanced = true;
      }

      return hasAdvanced;
   }

   /**
    * Does not loop: on the last entry, once its duration is reached, it returns true and tick
    * keeps growing. Otherwise it steps at most one entry per call.
    */
   public final boolean advanceOnce(long dt) {
      this.tick = (int)((long)this.tick + dt);
      if (this.frameIndex == this.frame.length / 4 - 1 && this.tick >= this.frameDuration()) {
         return true;
      } else {
         if (this.tick >= this.frameDuration()) {
            this.tick %= this.frameDuration();
            this.nextFrame();
         }

         return false;
      }
   }

   private int frameDuration() {
      SpriteFrame frame = this.currentFrame();
      // A duration of at least 1 keeps the modulo in advance and advanceOnce from dividing by
      // zero.
      return frame != null && frame.duration >= 1 ? frame.duration : 1;
   }

   private SpriteFrame currentFrame() {
      try {
         return this.frameTypes[this.frame[this.frameIndex << 2]];
      } catch (Exception e) {
         System.out.println("" + this.frameTypes.length + " " + this.frame.length + " " + this.frameIndex);
         return null;
      }
   }

   public final void setPosition(int px, int py) {
      this.x = px;
      this.y = py;
   }

   public final void paint(Graphics g, int x, int y) {
      if (this.visible) {
         int transform = Symmetry.compose(this.frame[(this.frameIndex << 2) + 3], this.transform);
         x += this.frame[(this.frameIndex << 2) + 1];
         y += this.frame[(this.frameIndex << 2) + 2];
         // The incoming clip is saved and restored at the end.
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         if (this.clipped) {
            g.setClip(x + this.x, y + this.y, this.width, this.height);
         }

         SpriteFrame frame = this.currentFrame();
         if (frame == null) {
            return;
         }

         if (this.cached && frame.masked) {
            // The buffer is sized once from width and height and then reused, so later size
            // changes do not resize it.
            if (this.buffer == null) {
               this.buffer = Image.createImage(this.width, this.height);
               this.bufferGraphics = this.buffer.getGraphics();
               this.pixels = new int[this.width * this.height];
            }

            this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
         }

         if (this.cached && frame.masked) {
            // Inside the buffer only the offsets apply, because drawRGB places the buffer at
            // this.x, this.y.
            frame.draw(this.bufferGraphics, this, x, y, transform);
         } else {
            frame.draw(g, this, this.x + x, this.y + y, transform);
         }

         int d;
         if (this.cached && frame.masked) {
            this.buffer.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);

            // Opaque black turns transparent, every other pixel takes bgColor
            for(d = 0; d < this.pixels.length; ++d) {
               if (this.pixels[d] == -16777216) {
                  this.pixels[d] = 0;
               } else {
                  this.pixels[d] = this.bgColor;
               }
            }

            // With alpha processing on, the zeroed pixels let what is underneath show through.
            g.drawRGB(this.pixels, 0, this.buffer.getWidth(), this.x, this.y, this.buffer.getWidth(), this.buffer.getHeight(), true);
         }

         g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }

   public final int getWidth() {
      return this.isRotated() ? this.height : this.width;
   }

   public final int getHeight() {
      return this.isRotated() ? this.width : this.height;
   }

   /**
    * Codes 4 to 7 swap the axes, so a 100 by 40 sprite with transform 5 reports width 40.
    */
   private boolean isRotated() {
      return this.transform == 4 || this.transform == 7 || this.transform == 6 || this.transform == 5;
   }

   /**
    * prefix is joined to frameName for the path and also passed on for the part images. When the
    * resource is missing, a message is printed and null is returned.
    */
   public static AnimSprite load(String frameName, String prefix) {
      InputStream is;
      if ((is = AnimSprite.class.getResourceAsStream(prefix + frameName)) != null) {
         DataInputStream in = new DataInputStream(is);
         AnimSprite sprite = new AnimSprite(in, prefix, false);

         try {
            in.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

         return sprite;
      } else {
         System.out.println("newsprite error " + frameName);
         return null;
      }
   }
}
