/*
 * Picks a title-menu entry on a started MIDlet and waits until MIDletBridge no longer has its
 * context.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 12. Exit ends the MIDlet, so it runs one of its own, as HomePageTest does. */
public class ExitTest {

    /**
     * entry is the number of -4 presses between the two -5 presses; 5 picks exit, and HomePageTest
     * passes 4 for the home page.
     */
    static void chooseMenuEntry(int entry) throws Exception {
        Phone.start(3);
        Phone.waitShowing("com.fenvinix.title.TitleScreen.run", 5000);
        Thread.sleep(1500);
        Phone.press(-5);
        for (int i = 0; i < entry; ++i) {
            Phone.press(-4);
        }
        // Checked before the last press, so the wait below proves that press ended the MIDlet.
        assertNotNull(MIDletBridge.getMIDletContext(GameMidlet.instance));
        Phone.press(-5);
        Phone.waitFor("the MIDlet's end", 3000, new Phone.Condition() {
            public boolean holds() {
                return MIDletBridge.getMIDletContext(GameMidlet.instance) == null;
            }
        });
    }

    @Test
    public void exitEndsTheMIDlet() throws Exception {
        chooseMenuEntry(5);
    }
}
