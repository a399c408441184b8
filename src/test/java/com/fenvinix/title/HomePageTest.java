/*
 * Records every log message, picks menu entry 4, then waits for a message that names the home page
 * address.
 */
package com.fenvinix.title;

import java.util.Vector;

import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/** Job 11: the home page entry hands the address to the phone, then ends the MIDlet. */
public class HomePageTest {

    @Test
    public void homePageAsksThePhoneToOpenTheAddressThenEnds() throws Exception {
        final Vector messages = new Vector();
        // Added before the MIDlet starts, so the platform request's log line is not missed.
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                messages.addElement(event.getMessage());
            }
        });
        ExitTest.chooseMenuEntry(4);
        Phone.waitFor("the platform request", 3000, new Phone.Condition() {
            public boolean holds() {
                // Vector.toString joins all messages into one string, so the address may sit in
                // any of them.
                return messages.toString().indexOf("http://www.portal.example/") >= 0;
            }
        });
    }
}
