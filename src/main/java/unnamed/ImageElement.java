/*
 * Draws one image element of an AnimSprite frame. The constructor reads which FrameImage part of
 * the sprite to use and which image in it. draw copies that image, or a region of it when the part
 * defines regions, to an offset inside the sprite's box. mode mirrors the offsets against the
 * sprite's width and height and is combined with the rotation through compose into a drawRegion
 * transform. Nothing is drawn if the result lies wholly outside the clip.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class ImageElement extends Symmetry {
    private byte partIndex;
    private short imageIndex;

    /**
     * A read failure is only printed and leaves both indexes at 0.
     */
    public ImageElement(DataInputStream stream) {
        try {
            this.partIndex = stream.readByte();
            this.imageIndex = stream.readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public final void draw(Graphics graphics, AnimSprite sprite, AnimSprite child, int x, int y, int offsetX, int offsetY, int mode, int rotation) {
        FrameImage image = sprite.parts[this.partIndex];
        short width = sprite.width;
        short height = sprite.height;
        int srcX = 0;
        int srcY = 0;
        int spareX = 0;
        int spareY = 0;
        int regionWidth;
        int regionHeight;
        // Without regions the whole image is drawn from its top-left at its full size.
        if (image.regions != null) {
            srcX = image.regionX(this.imageIndex);
            srcY = image.regionY(this.imageIndex);
            regionWidth = image.regionWidth(this.imageIndex);
            regionHeight = image.regionHeight(this.imageIndex);
        } else {
            regionWidth = image.image(this.imageIndex).getWidth();
            regionHeight = image.image(this.imageIndex).getHeight();
        }

        int transform = compose(rotation, mode);
        int drawWidth = regionWidth;
        int drawHeight = regionHeight;
        // Transforms 4 to 7 swap axes, as the rotated Sprite transforms do, so the drawn width and
        // height trade places.
        if (isTransposed(transform)) {
            drawWidth = regionHeight;
            drawHeight = regionWidth;
        }

        int drawX = x + offsetX;
        int drawY = y + offsetY;
        // Mode picks the reference corner: 1 measures y up from the bottom, 2 measures x in from
        // the right, and 3 does both. Modes 4 to 7 swap the x and y offsets and measure against
        // height for x and width for y. Mode 2 with width 40, offsetX 5 and a 10 px image gives
        // drawX = x + 25.
        switch (mode) {
            case 1:
                drawX = x + offsetX;
                drawY = y + height - offsetY - drawHeight;
                break;
            case 2:
                drawX = x + width - offsetX - drawWidth;
                break;
            case 3:
                drawX = x + width - offsetX - drawWidth;
                drawY = y + height - offsetY - drawHeight;
                break;
            case 4:
                drawX = x + offsetY;
                drawY = y + offsetX;
                break;
            case 5:
                drawX = x + height - offsetY - drawWidth;
                drawY = y + offsetX;
                break;
            case 6:
                drawX = x + offsetY;
                drawY = y + width - offsetX - drawHeight;
                break;
            case 7:
                drawX = x + height - offsetY - drawWidth;
                drawY = y + width - offsetX - drawHeight;
        }

        // The visibility test uses the swapped size so it matches the on-screen footprint after
        // rotation.
        if (isTransposed(transform)) {
            if (isVisible(graphics, drawX, drawY, regionHeight, regionWidth)) {
                graphics.drawRegion(image.image(this.imageIndex), srcX, srcY, regionWidth, regionHeight, transform, drawX, drawY, 0);
            }
        } else if (isVisible(graphics, drawX, drawY, regionWidth, regionHeight)) {
            graphics.drawRegion(image.image(this.imageIndex), srcX, srcY, regionWidth, regionHeight, transform, drawX, drawY, 0);
        }

    }

    private static boolean isTransposed(int mode) {
        return mode == 4 || mode == 7 || mode == 6 || mode == 5;
    }

    /**
     * True when a w by h box at x,y overlaps the clip rectangle; a box ending exactly on the
     * clip's left or top edge still counts.
     */
    private static boolean isVisible(Graphics graphics, int x, int y, int w, int h) {
        return x >= graphics.getClipX() - w && x < graphics.getClipX() + graphics.getClipWidth() && y >= graphics.getClipY() - h && y < graphics.getClipY() + graphics.getClipHeight();
    }
}
