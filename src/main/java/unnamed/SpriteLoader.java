/*
 * Loads images from resource paths into Sprites, either whole or cut into equal frames. Any load
 * failure becomes an unchecked exception that carries the path.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteLoader
{
    public static Sprite loadSprite(String path)
    {
        try
        {
            Image image = Image.createImage(path);
            return new Sprite(image);
        }
        catch (IOException e)
        {
            throw new RuntimeException(path + "這張發生錯誤:" + e);
        }
    }

    public static Sprite loadTiledSprite(String path, int columns, int rows)
    {
        try
        {
            Image image = Image.createImage(path);
            // Frame size uses integer division: a 120 by 40 image with 4 columns and 2 rows gives
            // 30 by 20 frames.
            return new Sprite(image, image.getWidth() / columns, image.getHeight() / rows);
        }
        catch (IOException e)
        {
            throw new RuntimeException(path + "這張發生錯誤:" + e);
        }
    }
}
