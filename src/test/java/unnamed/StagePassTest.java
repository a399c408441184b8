/*
 * Taps digits through mode 0's first stage until time is up and fires through the result. It then
 * checks that the next stage scene starts in the same mode at stage column 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.fenvinix.title.Phone;
import com.fenvinix.title.SceneRunner;

public class StagePassTest {

    @Test
    public void timeUpWithMarksClearedAndTargetMetStartsTheNextStage() throws Exception {
        Phone.startStage(0, 0);
        Phone.tapDigits("time up", 60000, new Phone.Condition() {
            public boolean holds() {
                return Phone.showing("unnamed.TimeUpScreen.run");
            }
        });
        Phone.waitShowing("unnamed.GameScreen.runLoop", 15000);
        Phone.fireThrough("unnamed.GameScreen.runLoop", 20000);
        Phone.waitShowing("unnamed.GameScene.runLoop", 10000);
        assertEquals(4, SceneRunner.nextScene);
        assertEquals(0, Phone.canvas.selectedOption);
        assertEquals(1, Phone.canvas.flag);
    }
}
