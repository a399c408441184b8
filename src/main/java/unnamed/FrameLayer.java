package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One layer record of a SpriteFrame: a rectangle in the frame, x, y, width and height as shorts.
 */
public final class FrameLayer {
    public short x;
    public short y;
    public short width;
    public short height;

    public FrameLayer(DataInputStream stream) {
        try {
            this.x = stream.readShort();
            this.y = stream.readShort();
            this.width = stream.readShort();
            this.height = stream.readShort();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
