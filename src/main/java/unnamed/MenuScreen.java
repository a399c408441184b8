/*
 * Shows a three-entry menu over the game scene: resume, volume settings and exit. The constructor
 * sets the game's gameOver flag so falling items stop moving, then loads and places the menu bar
 * and its text sprite. run() loops reading one key state per frame, repaints the whole game scene
 * with the menu on top, and sleeps to hold about 30 frames per second until an entry ends the
 * loop.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;
import com.fenvinix.title.VolumeScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen {
    private Sprite menuBar, menuText;
    /**
     * frameTime holds the last frame's drawing time in milliseconds and frameStart the moment the
     * current frame began.
     */
    private long frameTime, frameStart;
    private boolean finished;
    /**
     * Highlighted entry, 0 to 2, wrapping at both ends: 0 resumes, 1 opens the volume screen, 2
     * exits.
     */
    private byte selection;
    private MainCanvas canvas;
    private Graphics graphics;
    private GameplayScreen world;

    public MenuScreen(MainCanvas canvas, Graphics graphics, GameplayScreen world) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.world = world;
        canvas.setFullScreenMode(true);
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        this.frameTime = 33L;
        // Setting gameOver freezes item movement in FallingItem2.paint while the menu repaints the
        // scene; choosing entry 0 clears it again.
        world.gameOver = true;
        this.menuBar = SpriteLoader.loadSprite("/images/game/menu_bar.png");
        // Anchor the menu bar to the bottom of the screen or of the background, whichever is higher
        if (this.canvas.getHeight() <= this.world.background.getHeight()) {
            // The +10 lets the bar hang 10 px past that bottom edge.
            this.menuBar.setPosition(this.world.background.getX(), this.canvas.getHeight() - this.menuBar.getHeight() + 10);
        } else {
            this.menuBar.setPosition(this.world.background.getX(), this.world.background.getY() + this.world.background.getHeight() - this.menuBar.getHeight() + 10);
        }

        // The text sprite holds one pair of frames per row, 0/1, 2/3 and 4/5; the odd frame of a
        // pair is drawn for the highlighted row, and rows sit 20, 40 and 60 px below the bar's
        // top.
        this.menuText = SpriteLoader.loadTiledSprite("/images/game/memu_text.png", 2, 3);
    }

    public final void run() {
        while (!this.finished) {
            this.frameStart = System.currentTimeMillis();
            // Both values in each case group trigger the same action, and any other value leaves
            // the selection unchanged.
            switch (this.canvas.getKeyStates()) {
                case -5:
                case 53:
                    if (this.selection == 0) {
                        this.world.gameOver = false;
                        this.finished = true;
                        System.gc();
                        break;
                    }

                    if (this.selection == 1) {
                        this.finished = true;
                        // The volume screen runs its own loop on the same canvas and graphics;
                        // clearing finished afterwards returns control to this menu loop.
                        VolumeScreen volumeScreen = new VolumeScreen(this.canvas, this.graphics, this.world.bgm);
                        volumeScreen.runLoop();
                        this.finished = false;
                        break;
                    }

                    if (this.selection == 2) {
                        this.finished = true;
                        System.gc();
                        // Exit ends the menu with gameOver still set and switches the game's play
                        // state to its exit state.
                        this.world.w_PlayState = this.world.w_ExitState;
                    }
                    break;
                case -2:
                case 56:
                    this.selection = (byte) (this.selection + 1);
                    if (this.selection > 2) {
                        this.selection = 0;
                    }
                    break;
                case -1:
                case 50:
                    this.selection = (byte) (this.selection - 1);
                    if (this.selection < 0) {
                        this.selection = 2;
                    }
                    break;
                default:
                    break;
            }

            // The screen is cleared black first, so the game scene has to be redrawn under the
            // menu every frame; the letterbox is drawn last, over the menu.
            Graphics g = this.graphics;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
            this.world.background.paint(g);
            this.world.drawHud();
            this.world.updateUnits();
            this.world.drawBestAndBar();
            this.world.drawCombo();
            this.menuBar.paint(g);
            if (this.selection == 0) {
                this.menuText.setFrame(1);
                this.menuText.setPosition(this.menuBar.getX() + 5, this.menuBar.getY() + 20);
                this.menuText.paint(g);
                this.menuText.setFrame(2);
                this.menuText.setPosition(this.menuBar.getX() + 5, this.menuBar.getY() + 40);
                this.menuText.paint(g);
                this.menuText.setFrame(4);
                this.menuText.setPosition(this.menuBar.getX() + 5, this.menuBar.getY() + 60);
                this.menuText.paint(g);
            } else if (this.selection == 1) {
                this.menuText.setFrame(0);
                this.menuText.setPosition(this.menuBar.getX() + 5, this.menuBar.getY() + 20);
                this.menuText.paint(g);
                this.menuText.setFrame(3);
                this.menuText.setPosition(this.menuBar.getX() + 5, this.menuBar.getY() + 40);
                this.menuText.paint(g);
                this.menuText.setFrame(4);
                this.menuText.setPosition(this.menuBar.getX() + 5, this.menuBar.getY() + 60);
                this.menuText.paint(g);
            } else if (this.selection == 2) {
                this.menuText.setFrame(0);
                this.menuText.setPosition(this.menuBar.getX() + 5, this.menuBar.getY() + 20);
                this.menuText.paint(g);
                this.menuText.setFrame(2);
                this.menuText.setPosition(this.menuBar.getX() + 5, this.menuBar.getY() + 40);
                this.menuText.paint(g);
                this.menuText.setFrame(5);
                this.menuText.setPosition(this.menuBar.getX() + 5, this.menuBar.getY() + 60);
                this.menuText.paint(g);
            }

            this.world.drawLetterbox();
            this.canvas.flushGraphics();
            // For example, a frame that took 20 ms sleeps 13 ms, while one over 33 ms does not
            // sleep, so the loop never runs faster than one frame per 33 ms but can run slower.
            this.frameTime = (int) (System.currentTimeMillis() - this.frameStart);
            // Cap the loop at roughly 30 frames per second
            if (this.frameTime <= 33L) {
                // An interrupted sleep only ends the wait early; the loop continues with the next
                // frame.
                try {
                    Thread.sleep(33L - this.frameTime);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
