/*
 * Sets up the one full-screen canvas, reads display and key settings from the /set resource and
 * the saved volume from the sh_RMS record store, then hands control to SceneRunner from inside the
 * constructor. Input reaches scenes through getKeyStates, which takes the code stored by
 * keyPressed, clears it and translates it by keyMode, so each press is reported at most once.
 * Volume lives in a static field kept within 0 to 100 both by setVolume and by the load step.
 * Other classes read it through getVolume.
 */
package com.fenvinix.title;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas holding settings from /set, the volume, and the key mapping. The constructor runs
 * the scene loop, so it returns only when SceneRunner.run does.
 */
public final class MainCanvas extends GameCanvas {

    public static Display display;
    private Graphics graphics;
    private int lastKey;
    /**
     * Stays within 0 to 100. It starts at 100 and is replaced by the stored value only when that
     * value is in range.
     */
    private static int volume = 100;
    private static String storeName = "sh_RMS";
    /**
     * Picks one of the translation tables in getKeyStates. Values 0 to 4 have tables, and any
     * other value passes every code through unchanged.
     */
    private int keyMode = 0;
    public static int screenWidth = 320;
    public String[] labelsA = new String[]{"DEFAULT"};
    public String[] labelsB = new String[]{"DEFAULT"};
    public int layoutWidth = 162;
    public int layoutHeight = 71;
    public int layoutLineHeight = 16;
    public int layoutSpacing = 29;
    public int layoutCharWidth = 14;
    public int layoutMargin = 6;
    public byte selectedOption = 0;
    public byte flag = 0;
    public int points;
    public byte missCount;
    public boolean newBest;
    private int keyDelay = 0;

    public MainCanvas(Display display) {
        super(false);
        MainCanvas.display = display;
        // Settings load before the canvas is shown, so keyMode and the layout values are set
        // before any scene reads them.
        this.loadSettings();
        MainCanvas.display.setCurrent(this);
        this.setFullScreenMode(true);
        // Obtained once and passed to SceneRunner, so every scene draws into this GameCanvas's
        // single off-screen buffer.
        this.graphics = this.getGraphics();
        try {
            RecordStore store;
            // openStore creates the store when it is missing, so a first run finds zero records
            // and keeps the volume at 100. If openStore returns null, this call throws, and the
            // catch below leaves the volume as it was.
            if ((store = openStore(storeName)).getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                DataInputStream dataStream = new DataInputStream(byteStream);
                // Record 1 starts with the volume int, followed by a boolean that is read and
                // ignored. An out-of-range value such as 150 or -3 resets the volume to 100.
                if ((volume = dataStream.readInt()) > 100 || volume < 0) {
                    volume = 100;
                }

                dataStream.readBoolean();
                dataStream.close();
                byteStream.close();
            }

            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        SceneRunner runner;
        (runner = new SceneRunner(this, this.graphics)).run();
    }

    /**
     * Reads /set as DataInput fields in a fixed order: an ignored boolean, keyMode, an ignored int
     * and screenWidth. Next come a count and that many UTF strings for labelsA, then the same for
     * labelsB, then the six layout ints. If the resource is absent, every field keeps its default.
     */
    private void loadSettings() {
        InputStream resource;
        if ((resource = this.getClass().getResourceAsStream("/set")) == null) {
            return;
        } else {
            DataInputStream stream = new DataInputStream(resource);

            try {
                stream.readBoolean();
                this.keyMode = stream.readInt();
                stream.readInt();
                screenWidth = stream.readInt();
                int primaryCount = stream.readInt();
                this.labelsA = new String[primaryCount];

                for(int index = 0; index < primaryCount; ++index) {
                    this.labelsA[index] = stream.readUTF();
                }

                int secondaryCount = stream.readInt();
                this.labelsB = new String[secondaryCount];

                for(int index = 0; index < secondaryCount; ++index) {
                    this.labelsB[index] = stream.readUTF();
                }

                this.layoutWidth = stream.readInt();
                this.layoutHeight = stream.readInt();
                this.layoutLineHeight = stream.readInt();
                this.layoutSpacing = stream.readInt();
                this.layoutCharWidth = stream.readInt();
                this.layoutMargin = stream.readInt();
                resource.close();
                stream.close();
            } catch (IOException exception) {
                System.err.println("read screen size error!!");
                exception.printStackTrace();
            }

        }
    }

    // Maps the last pressed device key code to a common code according to the key layout from /set.
    public final synchronized int getKeyStates() {
        // The code is taken and zeroed under the same lock as keyPressed. Each press is returned
        // once, and later calls give 0 until a new key arrives.
        int key = this.lastKey;
        this.lastKey = 0;
        boolean ready;
        // keyDelay is 0 only on the very first call, so that call returns the code untranslated.
        // From the second call on, ready is true.
        if (this.keyDelay++ > 0) {
            if (this.lastKey != 0) {
                this.keyDelay = 0;
            }
            ready = true;
        } else {
            ready = false;
        }

        if (ready) {
            if (this.keyMode == 0) {
                switch (key) {
                    case -7:
                        return -7;
                    case -6:
                        return -6;
                    case -5:
                        return -5;
                    case -4:
                        return -4;
                    case -3:
                        return -3;
                    case -2:
                        return -2;
                    case -1:
                        return -1;
                    default:
                        break;
                }
            } else if (this.keyMode == 1) {
                switch (key) {
                    case -22:
                        return -7;
                    case -21:
                        return -6;
                    case -20:
                        return -5;
                    case -6:
                        return -2;
                    case -5:
                        return -4;
                    case -2:
                        return -3;
                    case -1:
                        return -1;
                    default:
                        break;
                }
            } else if (this.keyMode == 2) {
                switch (key) {
                    case -22:
                        return -7;
                    case -21:
                        return -6;
                    case -5:
                        return -5;
                    case -4:
                        return -4;
                    case -3:
                        return -3;
                    case -2:
                        return -2;
                    case -1:
                        return -1;
                    default:
                        break;
                }
            } else if (this.keyMode == 3) {
                switch (key) {
                    case -7:
                        return -6;
                    case -6:
                        return -7;
                    case -5:
                        return -5;
                    case -4:
                        return -4;
                    case -3:
                        return -3;
                    case -2:
                        return -2;
                    case -1:
                        return -1;
                    default:
                        break;
                }
            } else if (this.keyMode == 4) {
                switch (key) {
                    case -11:
                        return -7;
                    case -10:
                        return -6;
                    case -5:
                        return -5;
                    case -4:
                        return -4;
                    case -3:
                        return -3;
                    case -2:
                        return -2;
                    case -1:
                        return -1;
                    default:
                        break;
                }
            }
            // 35, 42 and 48 to 57 are the MIDP Canvas constants for #, * and the digits 0 to 9.
            // They map to themselves, as does any code no case catches, through the final return.
            switch (key) {
                case 35:
                    return 35;
                case 42:
                    return 42;
                case 48:
                    return 48;
                case 49:
                    return 49;
                case 50:
                    return 50;
                case 51:
                    return 51;
                case 52:
                    return 52;
                case 53:
                    return 53;
                case 54:
                    return 54;
                case 55:
                    return 55;
                case 56:
                    return 56;
                case 57:
                    return 57;
                default:
                    break;
            }
        }
        return key;
    }

    protected final synchronized void keyPressed(int keyCode) {
        this.lastKey = keyCode;
    }

    /**
     * Accepts 0 to 100 inclusive. A value such as 101 or -1 returns false and leaves the current
     * volume unchanged.
     */
    public static boolean setVolume(int newVolume) {
        if (newVolume <= 100 && newVolume >= 0) {
            volume = newVolume;
            return true;
        } else {
            return false;
        }
    }

    public static int getVolume() {
        return volume;
    }

    private static RecordStore openStore(String name) {
        // MIDP limits record store names to 32 characters, so a longer name returns null without
        // an open attempt.
        if (name.length() > 32) {
            return null;
        } else {
            RecordStore store = null;

            try {
                // The true argument creates the store when it is missing. On any failure a message
                // is printed and null is returned, so callers must handle null.
                store = RecordStore.openRecordStore(name, true);
            } catch (Exception exception) {
                System.err.println("Open RMS error !");
            }

            return store;
        }
    }

    public static boolean hasSaveStore() {
        String[] names;
        // listRecordStores returns null when the MIDlet suite owns no stores, which counts here as
        // no save.
        if ((names = RecordStore.listRecordStores()) == null) {
            return false;
        } else {
            for(int index = 0; index < names.length; ++index) {
                if (names[index].equals(storeName)) {
                    return true;
                }
            }

            return false;
        }
    }
}
