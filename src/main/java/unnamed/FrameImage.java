package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * One image part of an animation, read from prefix + name. The file holds a short region count
 * and that many regions of four shorts (x, y, width, height), a byte image count and that many
 * UTF image names under the same prefix, then an int offset, a short length and that many
 * palette bytes for the alternate colouring (length 0: none). With regions the part is the first
 * image cut into rectangles; without, it is a list of whole images.
 */
public final class FrameImage {
    public short[] regions;
    private Image[] images;

    public static FrameImage load(String name, String prefix) {
        return read(name, prefix, false);
    }

    /**
     * The same part with each image's palette replaced through PngPatcher.
     */
    public static FrameImage loadAlternate(String name, String prefix) {
        return read(name, prefix, true);
    }

    private static FrameImage read(String name, String prefix, boolean alternate) {
        InputStream is = FrameImage.class.getResourceAsStream(prefix + name);
        if (is == null) {
            System.out.println("frameimage error " + name);
            return null;
        }

        FrameImage part = new FrameImage();
        DataInputStream in = new DataInputStream(is);
        try {
            short count = in.readShort();
            if (count > 0) {
                part.regions = new short[count << 2];
                for (int i = 0; i < part.regions.length; ++i) {
                    part.regions[i] = in.readShort();
                }
            }

            String[] names = new String[in.readByte()];
            for (int i = 0; i < names.length; ++i) {
                names[i] = in.readUTF();
            }

            int offset = in.readInt();
            byte[] palette = new byte[in.readShort()];
            in.readFully(palette);
            in.close();

            part.images = new Image[names.length];
            for (int i = 0; i < names.length; ++i) {
                if (alternate && palette.length > 0) {
                    PngPatcher patcher = new PngPatcher();
                    patcher.patchPng(readAll(prefix + names[i]), offset, palette);
                    part.images[i] = patcher.createImage();
                } else {
                    part.images[i] = Image.createImage(prefix + names[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return part;
    }

    private static byte[] readAll(String path) throws IOException {
        InputStream is = FrameImage.class.getResourceAsStream(path);
        if (is == null) {
            throw new IOException(path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = is.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        is.close();
        return out.toByteArray();
    }

    public int regionX(int index) {
        return this.regions[index << 2];
    }

    public int regionY(int index) {
        return this.regions[(index << 2) + 1];
    }

    public int regionWidth(int index) {
        return this.regions[(index << 2) + 2];
    }

    public int regionHeight(int index) {
        return this.regions[(index << 2) + 3];
    }

    /**
     * With regions every index cuts from the one sheet.
     */
    public Image image(int index) {
        return this.regions != null ? this.images[0] : this.images[index];
    }
}
