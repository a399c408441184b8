/*
 * Plays mode 1's first stage by tapping every digit key until a miss is counted, which is the egg
 * hit. It then answers yes on the fail screen and checks that the same scene 4 starts again with
 * the miss count reset to 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.fenvinix.title.Phone;
import com.fenvinix.title.SceneRunner;

public class EggTest {

    @Test
    public void hittingTheEggEndsInTheFailScreen() throws Exception {
        // Mode 1's first stage has the egg.
        Phone.startStage(1, 0);
        Phone.tapDigits("an egg hit", 40000, new Phone.Condition() {
            public boolean holds() {
                return Phone.canvas.missCount >= 1;
            }
        });
        Phone.answer(true);
        Phone.waitShowing("unnamed.GameScene.runLoop", 10000);
        assertEquals(4, SceneRunner.nextScene);
        assertEquals(0, Phone.canvas.missCount);
    }
}
