/*
 * Scores at least three points on mode 0's first stage with sound turned on. Since it is the first
 * score, it must be marked as a new best and stored in record 1 of "RMS", with a value between 1
 * and the current points.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.fenvinix.title.Phone;
import com.fenvinix.title.SceneRunner;

public class PlayTest {

    private static int storedBest() throws Exception {
        RecordStore store = RecordStore.openRecordStore("RMS", false);
        try {
            // The record holds the score as decimal text, and the finally block closes the store
            // even if parsing fails.
            return Integer.parseInt(new String(store.getRecord(1)));
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void digitKeysRaiseTheScoreAndStoreTheBest() throws Exception {
        SceneRunner.soundOn = true;
        Phone.startStage(0, 0);
        Phone.tapDigits("a score", 15000, new Phone.Condition() {
            public boolean holds() {
                return Phone.canvas.points >= 3;
            }
        });
        assertTrue(Phone.canvas.newBest);
        int score = Phone.canvas.points;
        assertTrue(storedBest() > 0);
        // The stored best may lag behind the live score, so only an upper bound is checked.
        assertTrue(storedBest() <= score);
    }
}
