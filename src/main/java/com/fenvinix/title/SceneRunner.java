package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

import unnamed.GameplayScreen;

/**
 * Scene manager and game loop controller.
 * Handles switching between the different screens (logo, title, etc).
 */
public final class SceneRunner implements Runnable{
	
    private MainCanvas canvas;
	private Graphics graphics;

	/**
	 * Scene to build next: 0 sound toggle, 1 logo, 2 confirm, 3 title, 4 gameplay. Each scene sets
	 * it before returning. Any other value runs nothing, and the loop just idles.
	 */
	public static int nextScene;

	private long frameStart;
	private long delay;

	private boolean running=false;
        
        public static boolean soundOn = false;



    /**
     * Constructor.
     * @param canvas the MainCanvas instance.
     * @param graphics the Graphics context.
     */
    public SceneRunner(MainCanvas canvas,Graphics graphics){
		this.canvas=canvas;
		this.graphics=graphics;
	}

    /**
     * Starts the game thread.
     */
    public final void start2(){

		running=false;

	Thread thread=new Thread(this);
	thread.start();
	}

    /**
     * Main game loop. Dispatches to the current scene based on <code>nextScene</code>.
     */
    public final void run(){

		while(true){
			frameStart=System.currentTimeMillis();

			SoundToggleScreen SoundToggleScreen;
				// A fresh screen object is built every pass, so a scene that returns without
				// changing nextScene is rebuilt and run again.
				switch(nextScene){
					case 0:
						SoundToggleScreen=new SoundToggleScreen(canvas,graphics);
						SoundToggleScreen.runLoop();
						break;
					case 1:
						LogoScreen LogoScreen;
						LogoScreen=new LogoScreen(canvas,graphics);
						LogoScreen.showLogo();
						break;
					case 2:
						ConfirmScreen ConfirmScreen;
						ConfirmScreen=new ConfirmScreen(canvas,graphics);
						ConfirmScreen.runLoop();
						break;
					case 3:
						TitleScreen TitleScreen;
						TitleScreen=new TitleScreen(canvas,graphics);
						TitleScreen.run();
						break;
					case 4:
						GameplayScreen GameplayScreen;
						GameplayScreen=new GameplayScreen(canvas,graphics);
						GameplayScreen.runLoop();
						break;
				}
                        // Lets the finished screen's images be reclaimed before the next screen
                        // loads its own.
                        java.lang.System.gc();


		// Limit speed
		delay=(int)(System.currentTimeMillis()-frameStart);
		// Scenes usually run far past 33 ms, so this sleep mostly applies only to idle passes.
		if(delay<=33) {
                    try {
                        Thread.sleep(33-delay);

                    } catch (InterruptedException e) {
                    }
                }
		}

	}

}
