package com.fenvinix.title;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet from the suite's descriptor in MicroEmulator's headless mode,
 * presses keys on MainCanvas and waits for what the game keeps. Which screen runs is read from
 * the game thread's stack.
 */
public final class Phone {

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static MainCanvas canvas;

    /**
     * Starts the game at the given scene and returns once MainCanvas is on the display. Scene 9
     * is no scene: the loop idles until a test sets SceneRunner.nextScene.
     */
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

    /** Whether some thread is inside the method, named "Class.method" as on a stack trace. */
    public static boolean showing(String method) {
        for (Iterator stacks = Thread.getAllStackTraces().values().iterator(); stacks.hasNext();) {
            StackTraceElement[] stack = (StackTraceElement[]) stacks.next();
            for (int i = 0; i < stack.length; ++i) {
                if (method.equals(stack[i].getClassName() + "." + stack[i].getMethodName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void waitShowing(final String method, long millis) throws Exception {
        waitFor(method, millis, new Condition() {
            public boolean holds() {
                return showing(method);
            }
        });
    }

    /** Presses fire until the method no longer runs. */
    public static void fireThrough(final String method, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (showing(method)) {
            assertTrue("still in " + method, System.currentTimeMillis() < end);
            press(-5);
        }
    }

    /**
     * Answers the fail screen: fire steps through its animation and count, and once it asks, right
     * turns the answer to no. Each fire waits out the wipe that it may start.
     */
    public static void answer(boolean yes) throws Exception {
        waitShowing("unnamed.AskScreen.run", 20000);
        long end = System.currentTimeMillis() + 20000;
        while (showing("unnamed.AskScreen.run")) {
            assertTrue("still asking", System.currentTimeMillis() < end);
            if (!yes) {
                press(-4);
            }
            press(-5);
            Thread.sleep(1000);
        }
    }

    /** Presses the digit keys 1..9 in turn, as a player hitting every item, until the condition holds. */
    public static void tapDigits(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        for (int key = 0; !condition.holds(); key = (key + 1) % 9) {
            assertTrue("timed out tapping for " + what, System.currentTimeMillis() < end);
            canvas.keyPressed(49 + key);
            Thread.sleep(40);
        }
    }

    /**
     * Starts a stage of the given mode and stage column from the idle scene, and presses fire on
     * its summary so that play begins.
     */
    public static void startStage(int option, int flag) throws Exception {
        start(9);
        canvas.selectedOption = (byte) option;
        canvas.flag = (byte) flag;
        SceneRunner.nextScene = 4;
        waitShowing("unnamed.GameScene.runLoop", 10000);
        fireThrough("unnamed.GameScene.runLoop", 10000);
        waitShowing("unnamed.GameplayScreen.runLoop", 5000);
    }

    /** An instance made without running its constructor, for the rules of a class whose constructor runs a scene. */
    public static Object bare(Class type) throws Exception {
        Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Object unsafe = field.get(null);
        return unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
    }
}
