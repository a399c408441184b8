/*
 * Lets mode 0's first stage run out without scoring, then answers the fail screen twice. Yes
 * restarts scene 4 on the same stage column 0, while no goes back to the title at scene 3 and the
 * play loop stops.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvinix.title.Phone;
import com.fenvinix.title.SceneRunner;

public class StageFailTest {

    /** Lets the clock run out untouched, then answers the fail screen: yes with fire, no with right. */
    private static void failAndAnswer(boolean yes) throws Exception {
        // The first wait must cover the whole stage clock, and each later one covers one screen:
        // time-up, then the result screen, whose animation fire steps through.
        Phone.waitShowing("unnamed.TimeUpScreen.run", 60000);
        Phone.waitShowing("unnamed.GameScreen.runLoop", 15000);
        Phone.fireThrough("unnamed.GameScreen.runLoop", 20000);
        Phone.answer(yes);
    }

    @Test
    public void timeUpShortOfTheTargetAsksToRetryOrLeave() throws Exception {
        Phone.startStage(0, 0);
        failAndAnswer(true);
        Phone.waitShowing("unnamed.GameScene.runLoop", 10000);
        assertEquals(4, SceneRunner.nextScene);
        assertEquals(0, Phone.canvas.flag);

        // Fire leaves the restarted stage's summary so that the clock runs again for the second
        // failure.
        Phone.fireThrough("unnamed.GameScene.runLoop", 10000);
        failAndAnswer(false);
        Phone.waitShowing("com.fenvinix.title.TitleScreen.run", 10000);
        assertEquals(3, SceneRunner.nextScene);
        assertTrue(!Phone.showing("unnamed.GameplayScreen.runLoop"));
    }
}
