package com.fenvinix.title;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start class. instance holds the running MIDlet for the screens that end it or read its
 * properties. MainCanvas runs the scene loop in its constructor, so it is built on a thread of
 * its own and startApp returns to the phone.
 */
public final class GameMidlet extends MIDlet implements Runnable {

    public static GameMidlet instance;

    private Thread loop;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after a pause; the scene loop is started only once.
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public void run() {
        new MainCanvas(Display.getDisplay(this));
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
