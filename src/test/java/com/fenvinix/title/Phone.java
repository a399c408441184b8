package com.fenvinix.title;

import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet from the suite's descriptor in MicroEmulator's headless mode,
 * presses keys on MainCanvas and waits for what the game keeps.
 */
public final class Phone {

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static MainCanvas canvas;

    /** Starts the game at the given scene and returns once MainCanvas is on the display. */
    public static void start(int scene) throws Exception {
        SceneRunner.nextScene = scene;
        final String[] args = {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "--propertiesjad", System.getProperty("midlet.jad"), "com.fenvinix.title.GameMidlet"};
        Thread emulator = new Thread() {
            public void run() {
                Headless.main(args);
            }
        };
        emulator.setDaemon(true);
        emulator.start();
        waitFor("MainCanvas on the display", 10000, new Condition() {
            public boolean holds() {
                return MainCanvas.display != null && MainCanvas.display.getCurrent() instanceof MainCanvas;
            }
        });
        canvas = (MainCanvas) MainCanvas.display.getCurrent();
    }

    /** Presses a key and gives the scene's loop time to read it. */
    public static void press(int key) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(150);
    }

    public static void waitFor(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static void waitForScene(final int scene, long millis) throws Exception {
        waitFor("scene " + scene, millis, new Condition() {
            public boolean holds() {
                return SceneRunner.nextScene == scene;
            }
        });
    }
}
