/*
 * Checks the drawing helpers of play and the animation files on a phone left idle at scene 9.
 * Images can only be created while the emulator runs. The number drawing is observed through a
 * Sprite subclass that records each frame and position it is given, while the frame loaders are
 * checked against the regions they cut from the sprite sheets and against the frame counts the
 * game waits on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvinix.title.Phone;

/** The drawing rules under play and the animation files, on a running phone left idle. */
public class DrawTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(9);
    }

    /** Records the frames and places drawNumber asks for. */
    static final class Digits extends Sprite {
        /**
         * Each entry is "frame@x,y", added when setPosition is called with the last frame set.
         */
        Vector drawn;
        private int frame;

        Digits() {
            // The 110x10 image with 10x10 frames gives eleven frames, enough for ten digits plus
            // any shift applied to the frame.
            super(Image.createImage(110, 10), 10, 10);
            // Sprite's constructor places itself before this list exists.
            drawn = new Vector();
        }

        public void setFrame(int frame) {
            this.frame = frame;
        }

        public void setPosition(int x, int y) {
            // This is null only during the super call.
            if (drawn != null) {
                drawn.addElement(frame + "@" + x + "," + y);
            }
        }
    }

    @Test
    public void drawNumberDrawsDigitsRightToLeftAndZeroOnce() {
        Graphics graphics = Image.createImage(240, 320).getGraphics();
        Digits digits = new Digits();
        // The digits of 305 are drawn from the right: 5, 0 and 3 become frames 6, 1 and 4, a shift
        // of one, at x 100, 88 and 76, which is 12 apart.
        GameplayScreen.drawNumber(graphics, digits, 305, 100, 7, 12, 0, 1);
        assertEquals("[6@100,7, 1@88,7, 4@76,7]", digits.drawn.toString());
        digits = new Digits();
        // Zero is drawn as a single digit, here as frame 3.
        GameplayScreen.drawNumber(graphics, digits, 0, 50, 7, 12, 3, 0);
        assertEquals("[3@50,7]", digits.drawn.toString());
    }

    @Test
    public void frameImageCutsRegionsFromOneSheet() {
        // The cover's image part: four frames of 200x120 side by side.
        FrameImage part = FrameImage.load("100", "/file/newsprite/");
        // Each of the four frames has four values: x, y, width and height.
        assertEquals(4 * 4, part.regions.length);
        assertEquals(400, part.regionX(2));
        assertEquals(0, part.regionY(2));
        assertEquals(200, part.regionWidth(2));
        assertEquals(120, part.regionHeight(2));
        // All four frames come from one 800-pixel sheet, so every index returns the same Image.
        assertEquals(800, part.image(0).getWidth());
        assertTrue(part.image(0) == part.image(3));
    }

    @Test
    public void frameImageWithoutRegionsListsWholeImages() {
        FrameImage part = FrameImage.load("1", "/frames/");
        assertNull(part.regions);
        assertEquals(6, part.image(0).getWidth());
        assertEquals(5, part.image(1).getHeight());
        // Loading "2" from the same folder gives null rather than an empty FrameImage.
        assertNull(FrameImage.load("2", "/frames/"));
    }

    @Test
    public void animationsThatTheGameWaitsOnHaveFramesToWaitThrough() {
        String[] waited = {"cover", "start", "timeup", "over", "newrec", "knife01"};
        for (int i = 0; i < waited.length; ++i) {
            AnimSprite sprite = AnimSprite.load(waited[i], "/file/newsprite/");
            // With sequence -1, frame holds four values per frame, so more than two frames means
            // length / 4 > 2.
            sprite.setSequence(-1);
            assertTrue(waited[i], sprite.frame.length / 4 > 2);
            sprite.frameIndex = 0;
            // Starting from frame 0, one step must not finish the animation; otherwise the scene
            // waiting on it would end at once.
            assertTrue(waited[i], !sprite.advanceOnce(1000));
        }
        AnimSprite modes = AnimSprite.load("int_menu", "/file/newsprite/");
        for (int mode = 0; mode < 3; ++mode) {
            modes.setSequence(mode);
            assertTrue(modes.frame.length / 4 > 1);
        }
        AnimSprite piece = AnimSprite.load("unit_d", "/file/newsprite/");
        piece.setSequence(3);
        // The first value of sequence 3 of this piece is frame 3.
        assertEquals(3, piece.frame[0]);
    }
}
