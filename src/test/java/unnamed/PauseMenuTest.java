/*
 * Covers the pause menu. Soft key -6 opens it during play, and while it is open the stage clock
 * stops: after 22 seconds paused and 3 more in play, the time-up screen has not appeared. Down
 * twice and fire then quit to the title, which saves the score as the best in record 1 of store
 * "RMS", as decimal text. With that record present, the title's mode choice goes straight into the
 * stage scene and skips the help pages.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.fenvinix.title.Phone;
import com.fenvinix.title.SceneRunner;

public class PauseMenuTest {

    @Test
    public void pauseStopsTheClockThenQuitSavesTheBestAndTheTitleReadsIt() throws Exception {
        Phone.startStage(0, 0);
        Phone.tapDigits("a score", 15000, new Phone.Condition() {
            public boolean holds() {
                return Phone.canvas.points >= 3;
            }
        });
        Phone.press(-6);
        Phone.waitShowing("unnamed.MenuScreen.run", 2000);
        // Longer than the whole stage: a clock running under the menu would be at 0:00.
        Thread.sleep(22000);
        Phone.press(-5);
        assertFalse(Phone.showing("unnamed.MenuScreen.run"));
        Thread.sleep(3000);
        assertFalse(Phone.showing("unnamed.TimeUpScreen.run"));
        assertTrue(Phone.showing("unnamed.GameplayScreen.runLoop"));

        Phone.press(-6);
        Phone.waitShowing("unnamed.MenuScreen.run", 2000);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitShowing("com.fenvinix.title.TitleScreen.run", 10000);
        assertEquals(3, SceneRunner.nextScene);
        // Passing false opens the store only if it exists, so this also checks that quitting
        // created it.
        RecordStore store = RecordStore.openRecordStore("RMS", false);
        assertEquals(Integer.toString(Phone.canvas.points), new String(store.getRecord(1)));
        store.closeRecordStore();

        // With a saved record the mode choice starts play at once, without the help pages.
        Thread.sleep(1500);
        // The first fire leaves the cover after the pause above. The next two open start and its
        // mode choice, and the fire after the one-second wait picks the mode.
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-5);
        Thread.sleep(1000);
        Phone.press(-5);
        Phone.waitShowing("unnamed.GameScene.runLoop", 3000);
    }
}
