/*
 * Checks MainCanvas without a running phone: how key codes read back under each key mode, the
 * range check on the static volume, and the values loadSettings fills in. Canvases come from
 * Phone.bare, and private members are reached by reflection.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** The rules under the title flow: the key layouts, the volume's bounds and the /set reader. */
public class MainCanvasTest {

    /**
     * Sets the private keyMode directly and spends the first press, so later presses show only the
     * chosen layout's mapping.
     */
    private static MainCanvas canvasWithKeyMode(int mode) throws Exception {
        MainCanvas canvas = (MainCanvas) Phone.bare(MainCanvas.class);
        Field keyMode = MainCanvas.class.getDeclaredField("keyMode");
        keyMode.setAccessible(true);
        keyMode.setInt(canvas, mode);
        // The first read returns the code unmapped; the layouts apply from the second on.
        canvas.keyPressed(-1);
        assertEquals(-1, canvas.getKeyStates());
        return canvas;
    }

    /**
     * Each press is read back once in mapped form and then reads as 0, which leaves the canvas
     * empty for the next check.
     */
    private static void assertMaps(MainCanvas canvas, int deviceCode, int commonCode) {
        canvas.keyPressed(deviceCode);
        assertEquals(commonCode, canvas.getKeyStates());
        assertEquals("a press is read once", 0, canvas.getKeyStates());
    }

    /**
     * Mode 1 moves codes rather than only adding new ones: -20 reads as -5 while -5 itself reads
     * as -4. Mode 3 swaps -6 and -7, while modes 0, 2 and 4 pass codes such as -5, 53 and 57
     * unchanged.
     */
    @Test
    public void eachKeyModeMapsItsDeviceCodes() throws Exception {
        MainCanvas mode0 = canvasWithKeyMode(0);
        assertMaps(mode0, -5, -5);
        assertMaps(mode0, -6, -6);
        assertMaps(mode0, 53, 53);
        MainCanvas mode1 = canvasWithKeyMode(1);
        assertMaps(mode1, -20, -5);
        assertMaps(mode1, -21, -6);
        assertMaps(mode1, -22, -7);
        assertMaps(mode1, -5, -4);
        assertMaps(mode1, -6, -2);
        assertMaps(mode1, -2, -3);
        MainCanvas mode2 = canvasWithKeyMode(2);
        assertMaps(mode2, -21, -6);
        assertMaps(mode2, -22, -7);
        assertMaps(mode2, -5, -5);
        MainCanvas mode3 = canvasWithKeyMode(3);
        assertMaps(mode3, -6, -7);
        assertMaps(mode3, -7, -6);
        MainCanvas mode4 = canvasWithKeyMode(4);
        assertMaps(mode4, -10, -6);
        assertMaps(mode4, -11, -7);
        assertMaps(mode4, 57, 57);
    }

    /**
     * The volume is static, so the final check sees 100, the last accepted value; 101 and -1
     * return false and leave it there.
     */
    @Test
    public void theVolumeStaysWithin0And100() {
        assertTrue(MainCanvas.setVolume(0));
        assertTrue(MainCanvas.setVolume(100));
        assertFalse(MainCanvas.setVolume(101));
        assertFalse(MainCanvas.setVolume(-1));
        assertEquals(100, MainCanvas.getVolume());
    }

    @Test
    public void setHoldsKeyModeCreditTextsAndColours() throws Exception {
        MainCanvas canvas = (MainCanvas) Phone.bare(MainCanvas.class);
        // loadSettings is private, so it is invoked by reflection on a bare canvas.
        Method loadSettings = MainCanvas.class.getDeclaredMethod("loadSettings");
        loadSettings.setAccessible(true);
        loadSettings.invoke(canvas);
        Field keyMode = MainCanvas.class.getDeclaredField("keyMode");
        keyMode.setAccessible(true);
        assertEquals(0, keyMode.getInt(canvas));
        assertEquals(240, MainCanvas.screenWidth);
        // CreditsScreen draws the first list's entries 0 and 1.
        assertTrue(canvas.labelsA.length >= 2);
        assertTrue(canvas.labelsB.length >= 1);
        // The layout values are instance fields filled by the same call, unlike the static
        // screenWidth checked above.
        assertEquals(162, canvas.layoutWidth);
        assertEquals(71, canvas.layoutHeight);
        assertEquals(16, canvas.layoutLineHeight);
        assertEquals(29, canvas.layoutSpacing);
        assertEquals(14, canvas.layoutCharWidth);
        assertEquals(6, canvas.layoutMargin);
    }
}
