/*
 * Walks the title menu on one MIDlet started at scene 3: the volume entry, the help pages, the
 * credits and the mode choice that leads into play. Key codes are the emulator's: -2 is down, -3
 * left, -4 right and -5 fire. The tests depend on name order, because each one expects the menu
 * cursor where the previous test left it.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 5 to 9 and 7, one after another on one running MIDlet from the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

    private static final String VOLUME = "com.fenvinix.title.VolumeScreen.runLoop";
    private static final String CREDITS = "com.fenvinix.title.CreditsScreen.runLoop";

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(3);
        Phone.waitShowing("com.fenvinix.title.TitleScreen.run", 5000);
    }

    @Test
    public void a_coverThenAKeyOpensTheMenuAndItsVolumeEntry() throws Exception {
        // This gives the cover time to finish before fire leaves it. Right then moves to the
        // volume entry, which the second fire opens.
        Thread.sleep(1500);
        Phone.press(-5);
        Phone.press(-4);
        Phone.press(-5);
        Phone.waitShowing(VOLUME, 2000);
    }

    @Test
    public void b_volumeStepsFollowLeftAndRight() throws Exception {
        // Two lefts give 60 and one right gives 80, so a right undoes one left. Fire closes the
        // screen without reopening it.
        Phone.press(-3);
        Phone.press(-3);
        assertEquals(60, MainCanvas.getVolume());
        Phone.press(-4);
        assertEquals(80, MainCanvas.getVolume());
        Phone.press(-5);
        assertFalse(Phone.showing(VOLUME));
    }

    @Test
    public void c_helpPagesReturnToTheMenu() throws Exception {
        // Right moves from the volume entry to help. The first fire opens help, and the next two
        // page through it and back out.
        Phone.press(-4);
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-5);
        // Back on the menu at the help entry: one step right is the credits.
        Phone.press(-4);
        Phone.press(-5);
        Phone.waitShowing(CREDITS, 2000);
    }

    @Test
    public void d_creditsEndOnAKey() throws Exception {
        Thread.sleep(500);
        // The key sent is the digit key 2 (code 50). Any key ends the credits, but only after the
        // half-second wait above.
        Phone.press(50);
        assertFalse(Phone.showing(CREDITS));
    }

    @Test
    public void e_startTakesTheChosenModeThroughHelpIntoPlay() throws Exception {
        // Three lefts reach the start entry. After its mode choice opens, down picks mode 1, and
        // the three fires step through the help pages into scene 4.
        Phone.press(-3);
        Phone.press(-3);
        Phone.press(-3);
        Phone.press(-5);
        Thread.sleep(1000);
        Phone.press(-2);
        Thread.sleep(1000);
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-5);
        Phone.waitForScene(4, 3000);
        Phone.waitShowing("unnamed.GameScene.runLoop", 5000);
        // Mode 1 starts at stage column 0.
        assertEquals(1, Phone.canvas.selectedOption);
        assertEquals(0, Phone.canvas.flag);
    }
}
