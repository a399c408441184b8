/*
 * Runs the title sequence as a frame loop with four states: cover animation, main menu, mode
 * picker and help pages. Each pass of run reads one key from MainCanvas.getKeyStates and lets it
 * change the state and its counters. It then clears the buffer, draws the current state, flushes
 * and sleeps out the rest of a 33 ms frame. A shared tick counter paces animations and delays
 * actions, and it is reset on state changes so one press is not acted on twice. The loop ends when
 * stopped is set, and SceneRunner.nextScene then names the scene that starts the game.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import unnamed.AnimSprite;
import unnamed.SoundPlayer;
import unnamed.SpriteLoader;
import unnamed.WipeTransition;

public final class TitleScreen {

    private MainCanvas canvas;
    private Graphics graphics;
    private SoundPlayer music;
    private Sprite background;
    private Sprite anyKey;
    private Sprite arrows;
    private Sprite[] menus;
    private AnimSprite modeMenu;
    private AnimSprite coverAnim;
    private Sprite[] teachPages;
    private Sprite panel;
    private int tick;
    private byte pageIndex;
    private byte menuIndex;
    /**
     * Indexes menus, so setting it to 1 on confirm swaps to the second strip for a few frames
     * before the action runs. In the help state it instead records whether help was opened from
     * the menu (0) or after picking a mode (1).
     */
    private byte menuSelected;
    private byte modeIndex;
    private byte leftArrowFrame;
    private byte rightArrowFrame;
    /**
     * Counts frames since the cover animation finished. It is never reset, so the white flash
     * happens only once per TitleScreen.
     */
    private int flashCount;
    private int savedProgress;
    private WipeTransition wipe;
    private long elapsed;
    private boolean stopped;
    private long frameStart;
    /**
     * Holds one of the four values below, which are fields but are never reassigned.
     */
    private short state = 0;
    private short stateCover = 0;
    private short stateMenu = 1;
    private short stateMode = 2;
    private short stateHelp = 3;

    public TitleScreen(MainCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        canvas.setFullScreenMode(true);
        graphics.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        this.elapsed = 33L;															    // FPS=1000/33
        this.loadResources();
        this.state = 0;
    }

    private void loadResources() {
        this.menus = new Sprite[2];
        this.teachPages = new Sprite[2];
        this.background = SpriteLoader.loadSprite("/images/title/cover.png");
        this.background.setPosition((this.canvas.getWidth() - this.background.getWidth()) / 2, (this.canvas.getHeight() - this.background.getHeight()) / 2);
        this.coverAnim = AnimSprite.load("cover", "/file/newsprite/");
        this.coverAnim.setPosition((this.canvas.getWidth() - this.coverAnim.getWidth()) / 2, (this.canvas.getHeight() - this.coverAnim.getHeight()) / 2);
        this.coverAnim.setSequence(-1);
        this.coverAnim.frameIndex = 0;
        this.anyKey = SpriteLoader.loadSprite("/images/title/anykey.png");
        // The prompt and both menu strips sit 60 pixels above the cover's bottom edge, and run
        // places the arrows on the same row.
        this.anyKey.setPosition((this.canvas.getWidth() - this.anyKey.getWidth()) / 2, this.background.getY() + this.background.getHeight() - 60);
        this.arrows = SpriteLoader.loadTiledSprite("/images/title/rl.png", 1, 2);
        // Each strip holds six frames in one row, one per menu entry, selected by menuIndex 0 to
        // 5.
        this.menus[0] = SpriteLoader.loadTiledSprite("/images/title/menu1.png", 6, 1);
        this.menus[0].setPosition(this.background.getX() + (this.background.getWidth() - this.menus[0].getWidth()) / 2, this.background.getY() + this.background.getHeight() - 60); 
        (this.menus[1] = SpriteLoader.loadTiledSprite("/images/title/menu2.png", 6, 1)).setPosition(this.background.getX() + (this.background.getWidth() - this.menus[0].getWidth()) / 2, this.background.getY() + this.background.getHeight() - 60);
        this.modeMenu = AnimSprite.load("int_menu", "/file/newsprite/");
        this.panel = SpriteLoader.loadSprite("/images/game/interface.png");

        for(int index = 0; index < 2; ++index) {
            this.teachPages[index] = SpriteLoader.loadSprite("/images/title/teach" + index + ".png");
        }

        // Music starts at the volume kept by MainCanvas and loops until stopMusic closes it.
        this.music = new SoundPlayer("/sounds/title.mid", "audio/midi");
        this.music.setLooping(true);
        this.music.setVolume(MainCanvas.getVolume());
        this.music.start(1);
        System.gc();
    }

    public final void run() {
        while(!this.stopped) {            
            this.frameStart = System.currentTimeMillis();
            // One code is read per frame. Every listed code calls skipCover first, so once the
            // cover animation has finished any of them moves to the menu.
            switch(this.canvas.getKeyStates()) {
                case -7:
                    this.skipCover();
                    break;
                case -6:
                    this.skipCover();
                    break;
                case -5:
                case 53:
                    this.skipCover();
                    // skipCover zeroes tick when it leaves the cover, so the tick > 0 test stops
                    // that same press from also choosing an entry. Confirm only sets menuSelected;
                    // the action runs in the drawing part once tick passes 2.
                    if (this.state == this.stateMenu) {
                        if (this.tick > 0) {
                            this.menuSelected = 1;
                            this.tick = 0;
                        }
                        break;
                    }

                    if (this.state == this.stateMode) {
                    	// frame.length / 4 - 1 serves as the last frame index, so input waits
                    	// until the current mode's animation has played out. With 24 entries in
                    	// frame, that is index 5.
                    	if (this.modeMenu.frameIndex == this.modeMenu.frame.length / 4 - 1) {
                            this.canvas.selectedOption = this.modeIndex;
                            this.canvas.flag = 0;
                            this.loadSaveData();
                            // A non-zero saved value skips help and goes straight to scene 4. Zero
                            // shows help first, with menuSelected 1, so the last page starts the
                            // game instead of returning to the menu.
                            if (this.savedProgress != 0) {
                                this.stopped = true;
                                this.stopMusic();                                
                                SceneRunner.nextScene = 4;
                            } else {
                                // The picker background is dropped before the cover image is
                                // loaded again, so only one full-screen image is referenced during
                                // the load.
                                this.background = null;
                                System.gc();
                                this.background = SpriteLoader.loadSprite("/images/title/cover.png");
                                this.background.setPosition((this.canvas.getWidth() - this.background.getWidth()) / 2, (this.canvas.getHeight() - this.background.getHeight()) / 2);
                                this.state = this.stateHelp;
                                this.pageIndex = 0;
                                this.tick = 0;
                                this.menuSelected = 1;
                            }
                        }
                    } else if (this.state == this.stateHelp && this.tick > 0) {
                        if (this.pageIndex == 0) {
                            this.pageIndex = 1;
                        } else if (this.menuSelected == 0) {
                            this.state = this.stateMenu;
                            this.pageIndex = 0;
                            this.tick = 0;
                        } else {
                            this.wipe = new WipeTransition(this.canvas.getWidth(), this.canvas.getHeight(), 20);
                            this.wipe.reset(false);
                        }
                    }
                    break;
                case -4:
                case 54:
                    this.skipCover();
                    if (this.state == this.stateMenu) {
                        // menuIndex wraps from 5 to 0 here and from 0 to 5 below, matching the six
                        // strip frames. The arrow frame set to 1 is put back to 0 by the tick % 4
                        // check in the drawing part.
                        ++this.menuIndex;
                        if (this.menuIndex > 5) {
                            this.menuIndex = 0;
                        }
                        if (this.rightArrowFrame == 0) {
                            this.rightArrowFrame = 1;
                        }
                    }
                    break;
                case -3:
                case 52:
                    this.skipCover();
                    if (this.state == this.stateMenu) {
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                            this.menuIndex = 5;
                        }
                        if (this.leftArrowFrame == 0) {
                            this.leftArrowFrame = 1;
                        }
                    }
                    break;
                case -2:
                case 56:
                    this.skipCover();
                    if (this.state == this.stateMode && this.modeMenu.frameIndex == this.modeMenu.frame.length / 4 - 1) {
                        // The mode index cycles 0, 1, 2 and restarts the picker animation for the
                        // new sequence. That again holds off confirm and further moves until the
                        // animation finishes.
                        ++this.modeIndex;
                        if (this.modeIndex > 2) {
                            this.modeIndex = 0;
                        }

                        this.modeMenu.setSequence(this.modeIndex);
                        this.modeMenu.frameIndex = 0;
                    }
                    break;
                case -1:
                case 50:
                    this.skipCover();
                    if (this.state == this.stateMode && this.modeMenu.frameIndex == this.modeMenu.frame.length / 4 - 1) {
                        --this.modeIndex;
                        if (this.modeIndex < 0) {
                            this.modeIndex = 2;
                        }
                        this.modeMenu.setSequence(this.modeIndex);
                        this.modeMenu.frameIndex = 0;
                    }
                    break;
                // These keypad keys do nothing beyond leaving the cover.
                case 35:
                case 42:
                case 48:
                case 49:
                case 51:
                case 55:
                case 57:
                    this.skipCover();
            }
            // The screen is cleared to black every frame, so each state draws only what it shows.
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
            this.background.paint(this.graphics);
            if (this.state == this.stateCover) {
                // The cover advances one frame every second tick, about 15 frames per second at
                // the 33 ms target, and stops on its last frame.
                if (this.coverAnim.frameIndex < this.coverAnim.frame.length / 4 - 1 && this.tick % 2 == 0) {
                    this.coverAnim.nextFrame();
                }

                this.coverAnim.paint(this.graphics, 0, 0);
                // From here the prompt blinks. tick is reset after passing 10, so at draw time it
                // runs 1 to 11, and the prompt shows for the six values 6 to 11.
                if (this.coverAnim.frameIndex == this.coverAnim.frame.length / 4 - 1) {
                    if (this.tick > 5) {
                        this.anyKey.paint(this.graphics);
                    }

                    // white flash during the first frames after the cover animation ends
                    if (this.flashCount < 10) {
                        this.graphics.setColor(255, 255, 255);
                        this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                    }

                    ++this.flashCount;
                }

                if (this.tick > 10) {
                    this.tick = 0;
                }
            } else if (this.state == this.stateMenu) {
                this.coverAnim.paint(this.graphics, 0, 0);
                // Transform 2 is Sprite.TRANS_MIRROR, so one arrow image serves both sides. The
                // transform returns to 0 before the right arrow is drawn.
                this.arrows.setTransform(2);
                this.arrows.setFrame(this.leftArrowFrame);
                this.arrows.setPosition(this.menus[this.menuSelected].getX() - this.arrows.getWidth(), this.background.getY() + this.background.getHeight() - 60);
                this.arrows.paint(this.graphics);
                this.arrows.setTransform(0);
                this.arrows.setFrame(this.rightArrowFrame);
                this.arrows.setPosition(this.menus[this.menuSelected].getX() + this.menus[this.menuSelected].getWidth(), this.background.getY() + this.background.getHeight() - 60);
                this.arrows.paint(this.graphics);
                this.menus[this.menuSelected].setFrame(this.menuIndex);
                this.menus[this.menuSelected].paint(this.graphics);
                // The confirmed entry runs three frames after confirm, with tick at 3. Entry 0
                // opens the mode picker. Entries 1 and 3 run the volume and credits screens' own
                // loops and come back here. Entry 2 shows help with menuSelected 0, so help
                // returns to the menu. Entry 4 asks the platform to open a web page and exits, and
                // entry 5 exits.
                if (this.menuSelected == 1 && this.tick > 2) {
                    if (this.menuIndex == 0) {
                        this.background = null;
                        System.gc();
                        this.background = SpriteLoader.loadSprite("/images/title/me_back.png");
                        this.background.setPosition((this.canvas.getWidth() - this.background.getWidth()) / 2, (this.canvas.getHeight() - this.background.getHeight()) / 2);
                        this.modeMenu.setPosition(this.background.getX() + 30, this.background.getY() + 70);
                        this.modeMenu.setSequence(0);
                        this.modeMenu.frameIndex = 0;
                        this.state = this.stateMode;
                        this.menuSelected = 0;
                    } else if (this.menuIndex == 1) {
                        // stopped is set while the nested loop runs and cleared afterwards, so
                        // this loop carries on in the menu when the volume screen returns.
                        this.stopped = true;
                        VolumeScreen volumeScreen = new VolumeScreen(this.canvas, this.graphics, this.music);
                        volumeScreen.runLoop();
                        this.menuSelected = 0;
                        this.stopped = false;
                    } else if (this.menuIndex == 2) {
                        this.state = this.stateHelp;
                        this.tick = 0;
                        this.menuSelected = 0;
                    } else if (this.menuIndex == 3) {
                        this.stopped = true;
                        CreditsScreen creditsScreen = new CreditsScreen(this.canvas, this.graphics);
                        creditsScreen.runLoop();
                        this.menuSelected = 0;
                        this.stopped = false;
                    } else if (this.menuIndex == 4) {	                        
                        this.openHomepage();
                    } else if (this.menuIndex == 5) {
                        this.exitApp();
                    }
                    this.tick = 0;
                }

                // An arrow highlight lasts at most four frames.
                if (this.tick % 4 == 0) {
                    this.leftArrowFrame = 0;
                    this.rightArrowFrame = 0;
                }
            } else if (this.state == this.stateMode) {
                if (this.modeMenu.frameIndex < this.modeMenu.frame.length / 4 - 1 && this.tick % 2 == 0) {
                    this.modeMenu.nextFrame();
                }

                this.modeMenu.paint(this.graphics, 0, 0);
            } else if (this.state == this.stateHelp) {
                this.background.paint(this.graphics);
                // The panel is centred on the background and the current page on the panel, so
                // pages of any size line up.
                this.panel.setPosition(this.background.getX() + (this.background.getWidth() - this.panel.getWidth()) / 2, this.background.getY() + (this.background.getHeight() - this.panel.getHeight()) / 2);
                this.panel.paint(this.graphics);
                this.teachPages[this.pageIndex].setPosition(this.panel.getX() + (this.panel.getWidth() - this.teachPages[this.pageIndex].getWidth()) / 2, this.panel.getY() + (this.panel.getHeight() - this.teachPages[this.pageIndex].getHeight()) / 2);
                this.teachPages[this.pageIndex].paint(this.graphics);
                // When the wipe reports it has finished, the loop ends and the runner moves to
                // scene 4, the same target as the saved-progress path.
                if (this.wipe != null) {
                    this.wipe.drawWipe(this.graphics);
                    if (this.wipe.drawWipe(this.graphics)) {
                        this.stopped = true;
                        this.stopMusic();
                        SceneRunner.nextScene = 4;
                    }
                }
            }

            ++this.tick;
            this.canvas.flushGraphics();
            // Sleeps only the rest of the 33 ms frame. 20 ms of work gives a 13 ms sleep, and a
            // frame longer than 33 ms is not slowed further.
            this.elapsed = (long)((int)(System.currentTimeMillis() - this.frameStart));
            if (this.elapsed <= 33L) {
                try {
                    Thread.sleep(33L - this.elapsed);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    private void skipCover() {
        // The cover can be left only once its animation reaches the last frame. tick is reset so
        // the menu starts its own timing from 0.
        if (this.state == this.stateCover && this.coverAnim.frameIndex == this.coverAnim.frame.length / 4 - 1) {
            this.state = this.stateMenu;
            this.tick = 0;
        }
    }

    private void openHomepage() {
        // If platformRequest throws, the trace is printed and the title screen keeps running
        // instead of exiting.
        try {
            GameMidlet.instance.platformRequest("http://www.portal.example/");
            this.exitApp();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void exitApp() {		
		// Music is closed before the MIDlet is destroyed. notifyDestroyed then tells the platform
		// the application has ended.
		this.stopMusic();		
		GameMidlet midlet = GameMidlet.instance;
		midlet.destroyApp(true);
		midlet.notifyDestroyed();		
    }

    private void stopMusic() {
        // Clearing the reference makes a second call do nothing.
        if (this.music != null) {
            this.music.close();
            this.music = null;
            System.gc();
        }
    }

    private void loadSaveData() {
        if (MainCanvas.hasSaveStore()) {
            RecordStore store = null;
            System.gc();

            try {
                // Opened with creation disabled, so a missing store leaves store null and
                // savedProgress unchanged.
                store = RecordStore.openRecordStore("RMS", false);
            } catch (Exception ignored) {
            }

            if (store != null) {
                try {
                    // Record 1 holds the progress as decimal text, so the bytes of "3" give 3.
                    // Text that does not parse prints a message and leaves savedProgress
                    // unchanged.
                    byte[] record = store.getRecord(1);
                    String text = new String(record);
                    this.savedProgress = Integer.parseInt(text);
                    System.gc();
                } catch (Exception exception) {
                    System.err.println("Failed reading record!");
                }
                try {
                    store.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
        } else {
            // Zero makes run show the help pages before the game starts.
            this.savedProgress = 0;
        }

    }
}
