/*
 * Runs the opening of the game in order on one MIDlet started at scene 0: the sound choice, the
 * logo, the sound question and the title. The tests share the emulator and the game's static
 * state, so each test starts where the one before it left off, and the fixed name order is what
 * keeps that chain intact.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1 to 4, one after another on one running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(0);
    }

    @Test
    public void a_startShowsTheSoundChoice() throws Exception {
        // The sound choice runs inside MainCanvas's constructor, so that constructor is still on
        // the game thread's stack while the choice is shown.
        assertTrue(Phone.showing("com.fenvinix.title.MainCanvas.<init>"));
        Phone.waitShowing("com.fenvinix.title.SoundToggleScreen.runLoop", 2000);
    }

    @Test
    public void b_soundChoiceStoresTheVolumeAndGoesToTheLogo() throws Exception {
        // Down and then up come back to the starting entry. Fire then stores a volume of 80 and
        // moves on to scene 1.
        Phone.press(-2);
        Phone.press(-1);
        Phone.press(-5);
        Phone.waitForScene(1, 2000);
        assertEquals(80, MainCanvas.getVolume());
    }

    @Test
    public void c_logoHandsOverToTheSoundQuestion() throws Exception {
        Phone.waitShowing("com.fenvinix.title.LogoScreen.showLogo", 2000);
        // The fade takes about half a second in 33 ms steps and the logo then stays 67 frames.
        Phone.waitForScene(2, 3500);
    }

    @Test
    public void d_soundQuestionYesTurnsSoundOnAndOpensTheTitle() throws Exception {
        Phone.waitShowing("com.fenvinix.title.ConfirmScreen.runLoop", 2000);
        // Sound is off until the question is answered, so this also checks that the earlier volume
        // choice did not turn it on.
        assertFalse(SceneRunner.soundOn);
        // Left moves to the yes answer, and fire confirms it.
        Phone.press(-3);
        Phone.press(-5);
        Phone.waitForScene(3, 2000);
        assertTrue(SceneRunner.soundOn);
        Phone.waitShowing("com.fenvinix.title.TitleScreen.run", 5000);
    }
}
