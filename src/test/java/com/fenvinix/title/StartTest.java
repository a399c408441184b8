package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void soundChoiceStoresVolumeAndHandsOverToTheLogo() throws Exception {
        Phone.start(0);
        Phone.press(-2);
        Phone.press(-1);
        Phone.press(-5);
        Phone.waitForScene(1, 2000);
        assertEquals(80, MainCanvas.getVolume());
        long t = System.currentTimeMillis(); Phone.waitForScene(2, 60000); System.out.println("logo ms " + (System.currentTimeMillis() - t));
    }
}
