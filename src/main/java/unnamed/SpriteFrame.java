/*
 * Holds one animation frame read from a sprite data stream, with its duration, masked flag,
 * optional FrameLayer records and a flat array of part placements. draw hands each placement to
 * the sprite's element table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteFrame {
    public short duration;
    public boolean masked;
    private FrameLayer[] layers;
    private short[] parts;

    public SpriteFrame(DataInputStream stream) {
        this.readFrom(stream);
    }

    /**
     * Reads in a fixed order: duration, masked, an unused byte and string, a layer count and its
     * layers, then the part count and its parts. An I/O error is printed and leaves later fields
     * unset.
     */
    private void readFrom(DataInputStream stream) {
        try {
            this.duration = stream.readShort();
            this.masked = stream.readBoolean();
            stream.readByte();
            stream.readUTF();
            short count;
            // A count of zero or less leaves layers null.
            if ((count = stream.readShort()) > 0) {
                this.layers = new FrameLayer[count];

                for(int i = 0; i < this.layers.length; ++i) {
                    this.layers[i] = new FrameLayer(stream);
                }
            }

            // four values per part: element index, x offset, y offset, transform
            this.parts = new short[stream.readShort() << 2];

            for(int i = 0; i < this.parts.length / 4; ++i) {
                this.parts[i << 2] = stream.readShort();
                this.parts[(i << 2) + 1] = stream.readShort();
                this.parts[(i << 2) + 2] = stream.readShort();
                this.parts[(i << 2) + 3] = (short)stream.readByte();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    final void draw(Graphics graphics, AnimSprite sprite, int x, int y, int param) {
        // Parts are drawn last to first, so the first stored part ends up on top. A Transform
        // element gets the child sprite at its mode index when the sprite has children; every
        // other element gets null.
        for(int index = this.parts.length / 4 - 1; index >= 0; --index) {
            Symmetry symmetry;
            if ((symmetry = sprite.elements[this.parts[index << 2]]) instanceof Transform && sprite.children != null) {
                Transform transform = (Transform)symmetry;
                symmetry.draw(graphics, sprite, sprite.children[transform.mode], x, y, this.parts[(index << 2) + 1], this.parts[(index << 2) + 2], param, this.parts[(index << 2) + 3]);
            } else {
                symmetry.draw(graphics, sprite, (AnimSprite)null, x, y, this.parts[(index << 2) + 1], this.parts[(index << 2) + 2], param, this.parts[(index << 2) + 3]);
            }
        }

    }
}
