/*
 * Runs one timed stage of a tap game. The constructor reads the saved best score and fourteen
 * numeric and text tables, loads the HUD sprites and shows a GameScene. Then work() builds the
 * enemy pools for the stage chosen by MainCanvas.selectedOption and flag. runLoop handles one key
 * per frame, paints the HUD, lets updateUnits paint every unit and spawn new ones on millisecond
 * countdowns, and checks the miss, time-up and clear conditions. Every table is indexed by the
 * stage column selectedOption * 5 + flag, so option 1 with flag 2 reads column 7. Sub-screens
 * receive this object, and runLoop reads w_PlayState after each one returns to pick the next
 * scene.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import com.fenvinix.title.MainCanvas;
import com.fenvinix.title.SceneRunner;

/**
 * One stage session: loads tables and sprites, then loops frames until w_Finished, setting
 * SceneRunner.nextScene to 4 for retry or next stage and 3 for exit.
 */
public final class GameplayScreen {

	/**
	 * Measured length of the last frame in ms. The constructor sets it to 33, so the first
	 * drawBestAndBar call already has a step to advance by.
	 */
	public long frameMillis;
	private long w_FrameStartTime;
	/**
	 * Set on retry, exit or next stage. The rest of that frame still runs, and the while test ends
	 * the loop before the next frame.
	 */
	private boolean w_Finished;

	private MainCanvas w_MainCanvas;
	private Graphics w_Graphics;

	public SoundPlayer bgm;		//背影音效
	public SoundPlayer sfxKill;
	public SoundPlayer w_SwitchSound;
	public SoundPlayer w_ButtonSound;

	private Random w_Random;

	/**
	 * Picks the spawn rule in updateUnits. 0 uses the FallingItem2 pool, 1 the Drop pool and 2 the
	 * Faller pool, while 3 or 4 use both Drop and Faller. Any other value spawns no normal units.
	 */
	public byte world;
	public byte level;

	public Sprite background;
	public Sprite gameNumbers;

	/**
	 * Template sprites, one per name in row 0 of soldierNames, bossNames and shieldNames. Each
	 * pooled unit wraps one of these in a new AnimSprite.
	 */
	private AnimSprite EnemySprite_a[];
	private AnimSprite EnemySprite;
	private AnimSprite GuideSprite;
	private AnimSprite w_BossSprite3[];
	private AnimSprite w_BossSprite2[];

	public Vector numberSlots = new Vector();
	private Vector alive_egg = new Vector();
	private Vector items = new Vector();
	private Vector w_dashMonster = new Vector();
	private Vector fallers = new Vector();
	private Vector throwers = new Vector();
	private Vector pieces = new Vector();
	/**
	 * Each Mark's remaining amount steers spawn preference, picks the HUD icon set and feeds the
	 * clear check in runLoop.
	 */
	public Vector laneSlots = new Vector();
	/**
	 * Missile effects that drawHud paints each frame and removes once they rise above their centre
	 * line or reach an age of 15.
	 */
	public Vector hitEffects = new Vector();

	/**
	 * randomInt(8) yields 0 to 7, so this ends up between 1 and 8.
	 */
	public byte spawnLimit;
	public byte unitSpeed;

	/**
	 * Time of the latest incrementCombo call. drawCombo shows the combo for two seconds after it
	 * and then resets combo.
	 */
	private long comboTime;
	public int combo = 0;

	/**
	 * Only row 0 of each name table is used when loading sprites.
	 */
	public String soldierNames[][];
	public String bossNames[][];
	public String shieldNames[][];

	/**
	 * Rows hold 1-based pool ranges per stage column. Rows 0 and 1 are the first and last soldier,
	 * rows 2 and 3 the thrower range, and rows 4 and 5 the piece range. A 0 in row 6 adds the
	 * single FallingItem.
	 */
	private byte enemyRange[][];
	public byte soldierCounts[][];
	public byte bossCounts[][];
	public byte shieldCounts[][];
	public byte hitsAndRewards[][];

	public short unlockLevels[][];
	public short monsterInterval[][];
	public short bossInterval[][];
	public short bulletInterval[][];
	public short eggInterval[][];

	/**
	 * Row 1 holds the stage length in seconds and row 2 the score needed to clear, one column per
	 * stage.
	 */
	public int time_limit[][];

	/**
	 * Minutes and seconds still on the clock; drawHud shows them and counts them down.
	 */
	private byte s_TimeLimit1;	//分
	private byte s_TimeLimit2;	//秒

	public int bestScore;
	public int score;
	public int maxCombo;

	public Sprite interfaceFrame;
	public Sprite stageFrame;
	public Sprite attackText;
	public Sprite intStatNumbers;
	public Sprite intBar;
	public Sprite[] unitSprites;
	public Sprite munbAttack;
	private Sprite w_nGameTime;
	private Sprite w_GameTime;
	private Sprite bestLabel;
	private Sprite bestNumbers;
	private Sprite newBestNumbers;
	private Sprite w_nMoveScore;
	private Sprite w_nActionPoint;
	public Sprite monster_Box_Sprite;
	public Sprite clearNumbers;
	private Sprite w_CompleteToPlayAgain;
	private Sprite w_nStageLight;
	public Sprite lineSprite;
	private Sprite w_TotalBar;
	/**
	 * Filled width of the progress bar in 1-px columns, from 0 to 127, set from score in drawHud.
	 */
	private int barLength;
	private Sprite totalLine;
	/**
	 * Frame counter for the last-ten-seconds blink in drawHud.
	 */
	private int time_flag;
	/**
	 * Counts frames after a miss once gameOver is set. Above 30 the fail prompt opens, and from 1
	 * to 29 runLoop vibrates or flashes.
	 */
	private int failFlashCount;

	/**
	 * Once set, touchi ignores keys, the menu key is blocked and the clock in drawHud stops.
	 */
	public boolean gameOver;
	public boolean attackReady;
	public int lives = 5;
	public AnimSprite effectAnim;

	public Sprite bloodBarBack;
	public Sprite bloodFill;
	public Sprite bossBloodBack;
	public Sprite bossBloodFill;
	public Sprite ballSprite0;
	public Sprite ballSprite1;

	public int normalLanes;
	public int throwerLanes;
	public int pieceLanes;

	public boolean showBloodBars = true;

	/**
	 * 0 means playing. The values 1, 2 and 3 match w_RetryState, w_ExitState and w_NextState,
	 * which runLoop compares after each sub-screen returns.
	 */
	public short w_PlayState = 0;
	private short w_GamingState = 0;
	public short w_RetryState = 1;
	public short w_ExitState = 2;
	public short w_NextState = 3;

	/**
	 * Counts down 33 per frame from 1000; each time it reaches zero, one second comes off the
	 * clock.
	 */
	private long w_SecondTimer = 1000L;
	/**
	 * Countdowns in ms for normal units, the egg, throwers and pieces. Each drops by 33 per frame,
	 * and its group spawns when it is zero.
	 */
	private long monsterCreateTimer;
	private long eggTimer;
	private long throwerTimer;
	private long pieceTimer;

	/**
	 * Builds and shows the stage before returning. The GameScene loop and work() both run inside
	 * the constructor, so the caller gets an object whose pools are filled and whose runLoop can
	 * start.
	 */
	public GameplayScreen(MainCanvas mainCanvas, Graphics graphics) {
		w_MainCanvas = mainCanvas;
		w_Graphics = graphics;

		mainCanvas.setFullScreenMode(true);
		graphics.setClip(0, 0, mainCanvas.getWidth(), mainCanvas.getHeight());
		frameMillis = 33L;
		w_Random = new Random();

		// randomInt(8) is 0 to 7, so spawnLimit is 1 to 8.
		spawnLimit = (byte) (randomInt(8) + 1);

		if (MainCanvas.hasSaveStore()) {
			RecordStore w_RMSrecordstore = null;

			System.gc();
			try {
				// Opened with create set to false, so a missing store leaves the reference null
				// and bestScore stays 0.
				w_RMSrecordstore = RecordStore.openRecordStore("RMS", false);
			} catch (Exception ex) {
			}

			if (w_RMSrecordstore != null) {
				try {
					// Record 1 is the first record saveBestScore adds to its newly created store.
					// It holds the score as decimal text, so "1250" parses to 1250; a read or
					// parse failure leaves bestScore at 0.
					byte w_BuffRead[] = w_RMSrecordstore.getRecord(1);

					bestScore = Integer.parseInt(new String(w_BuffRead));	//整個歷史最佳成績

					System.gc();
				} catch (Exception e) {
					System.err.println("Failed reading record!");
				}
				try {
					w_RMSrecordstore.closeRecordStore();
				} catch (Exception e) {
				}
			}
		} else {
			bestScore = 0;
		}

		// These shapes fix the pool sizes. Twelve soldier names give twelve soldier sprites, three
		// boss and three shield names give three each, and the numeric tables have one column per
		// stage, 16 in all.
		soldierNames = new String[2][12];
		bossNames = new String[2][3];
		shieldNames = new String[2][3];

		unlockLevels = new short[6][16];

		// Sized from the name tables so work() can load one AnimSprite per name.
		EnemySprite_a = new AnimSprite[soldierNames[0].length];
		w_BossSprite3 = new AnimSprite[bossNames[0].length];
		w_BossSprite2 = new AnimSprite[shieldNames[0].length];

		enemyRange = new byte[7][16];
		soldierCounts = new byte[12][16];
		bossCounts = new byte[3][16];
		shieldCounts = new byte[3][16];
		hitsAndRewards = new byte[2][4];

		monsterInterval = new short[3][16];
		bossInterval = new short[4][16];
		bulletInterval = new short[4][16];
		eggInterval = new short[4][16];

		time_limit = new int[3][16];

		unitSprites = new Sprite[9];

		// Each loader reads /data/value_N, where N is its second argument. The calls here cover
		// files 0 to 13.
		loadStrings(soldierNames, 0);
		loadStrings(bossNames, 1);
		loadStrings(shieldNames, 2);
		loadInts(time_limit, 3);				//時間限制
		loadShorts(unlockLevels, 4);

		loadBytes(enemyRange, 5);
		loadBytes(soldierCounts, 6);
		loadBytes(bossCounts, 7);
		loadBytes(shieldCounts, 8);

		loadShorts(monsterInterval, 9);
		loadShorts(bossInterval, 10);
		loadShorts(bulletInterval, 11);
		loadShorts(eggInterval, 12);

		loadBytes(hitsAndRewards, 13);

		background = SpriteLoader.loadSprite("/images/game/back.png");
		// Centres the background on the screen; every other HUD sprite is placed relative to it or
		// to interfaceFrame.
		background.setPosition((mainCanvas.getWidth() - background.getWidth()) / 2, (mainCanvas.getHeight() - background.getHeight()) / 2);

		interfaceFrame = SpriteLoader.loadSprite("/images/game/interface.png");
		interfaceFrame.setPosition(background.getX() + (background.getWidth() - interfaceFrame.getWidth()) / 2, background.getY() + (background.getHeight() - interfaceFrame.getHeight()) / 2);

		stageFrame = SpriteLoader.loadSprite("/images/game/stage.png");
		stageFrame.setPosition(interfaceFrame.getX() + 20, interfaceFrame.getY() + 25);

		intBar = SpriteLoader.loadSprite("/images/game/int_bar.png");
		intBar.setPosition(stageFrame.getX() + 2, stageFrame.getY() + stageFrame.getHeight() + 5);

		attackText = SpriteLoader.loadSprite("/images/game/atk_txt.png");
		attackText.setPosition(intBar.getX(), intBar.getY() + intBar.getHeight());

		intStatNumbers = SpriteLoader.loadTiledSprite("/images/game/int_st_num.png", 11, 1);

		unitSprites[0] = SpriteLoader.loadTiledSprite("/images/game/nac_a1.png", 12, 1);
		unitSprites[1] = SpriteLoader.loadTiledSprite("/images/game/nac_b1.png", 3, 1);
		unitSprites[2] = SpriteLoader.loadTiledSprite("/images/game/nac_d1.png", 3, 1);
		unitSprites[3] = SpriteLoader.loadTiledSprite("/images/game/nac_a2.png", 12, 1);
		unitSprites[4] = SpriteLoader.loadTiledSprite("/images/game/nac_b2.png", 3, 1);
		unitSprites[5] = SpriteLoader.loadTiledSprite("/images/game/nac_d2.png", 3, 1);
		unitSprites[6] = SpriteLoader.loadTiledSprite("/images/game/nac_a3.png", 12, 1);
		unitSprites[7] = SpriteLoader.loadTiledSprite("/images/game/nac_b3.png", 3, 1);
		unitSprites[8] = SpriteLoader.loadTiledSprite("/images/game/nac_d3.png", 3, 1);

		munbAttack = SpriteLoader.loadTiledSprite("/images/game/munb_atk.png", 11, 1);
		w_nGameTime = SpriteLoader.loadSprite("/images/game/cond.png");
		w_GameTime = SpriteLoader.loadTiledSprite("/images/game/time_num.png", 11, 1);			//時間數字

		bestLabel = SpriteLoader.loadSprite("/images/game/best.png");
		bestNumbers = SpriteLoader.loadTiledSprite("/images/game/best_num.png", 10, 1);
		newBestNumbers = SpriteLoader.loadTiledSprite("/images/game/best_num1.png", 10, 1);

		w_nMoveScore = SpriteLoader.loadSprite("/images/game/combo.png");
		// Starts the combo label just left of the background; drawCombo slides it right.
		w_nMoveScore.setPosition(background.getX() - w_nMoveScore.getWidth(), background.getY() + 70);

		w_nActionPoint = SpriteLoader.loadTiledSprite("/images/game/conb_num.png", 10, 1);
		monster_Box_Sprite = SpriteLoader.loadSprite("/images/game/menu.png");		//menu

		SpriteLoader.loadTiledSprite("/images/game/game_stage.png", 10, 1);
		clearNumbers = SpriteLoader.loadTiledSprite("/images/game/settl_num.png", 10, 1);
		w_CompleteToPlayAgain = SpriteLoader.loadSprite("/images/game/ok.png");
		w_nStageLight = SpriteLoader.loadTiledSprite("/images/game/goal.png", 1, 2);
		lineSprite = SpriteLoader.loadSprite("/images/game/line.png");
		w_TotalBar = SpriteLoader.loadTiledSprite("/images/game/bar.png", 127, 1);
		totalLine = SpriteLoader.loadTiledSprite("/images/game/total.png", 1, 2);

		// When the screen is no taller than the background, the menu bar sits on the screen
		// bottom. Otherwise it sits on the background bottom so it stays inside the area
		// drawLetterbox leaves open.
		if (mainCanvas.getHeight() <= background.getHeight()) {
			monster_Box_Sprite.setPosition(background.getX(), mainCanvas.getHeight() - monster_Box_Sprite.getHeight());
		} else {
			monster_Box_Sprite.setPosition(background.getX(), background.getY() + background.getHeight() - monster_Box_Sprite.getHeight());
		}

		System.gc();
		// A stage flag of 4 or more plays title.mid and lower flags play game.mid; both loop.
		if (mainCanvas.flag >= 4) {
			playMusic("title.mid", true);
		} else {
			playMusic("game.mid", true);
		}
		new GameScene(mainCanvas, graphics, this).runLoop();

		// work() needs the tables loaded above and runs only after GameScene returns. The two
		// effect sounds are created afterwards.
		work();
		// Only slots 0 and 2 are filled here. Slot 1 stays null, which touchi and allSoundsReady
		// test for.
		if (SceneRunner.soundOn) {
			playSound((byte) 0, "kill.wav");
			playSound((byte) 2, "boyhit.wav");
		}
		System.gc();
	}

	/**
	 * Loads one AnimSprite per soldier, boss and shield name, then fills the unit pools for the
	 * current stage column from enemyRange and unlockLevels. Every pooled unit gets its own
	 * AnimSprite wrapper around the shared template plus its own guide sprite. It must run after
	 * the tables are loaded, since every count and index comes from them.
	 */
	private void work() {
		for (int i = 0; i < EnemySprite_a.length; i++) {
			EnemySprite_a[i] = AnimSprite.load(soldierNames[0][i], "/file/newsprite/");
		}

		for (int i = 0; i < w_BossSprite3.length; i++) {
			w_BossSprite3[i] = AnimSprite.load(bossNames[0][i], "/file/newsprite/");
		}

		for (int i = 0; i < w_BossSprite2.length; i++) {
			w_BossSprite2[i] = AnimSprite.load(shieldNames[0][i], "/file/newsprite/");
		}

		GuideSprite = AnimSprite.load("knife01", "/file/newsprite/");
		EnemySprite = AnimSprite.load("girl_d01", "/file/newsprite/");

		gameNumbers = SpriteLoader.loadTiledSprite("/images/game/game_num.png", 9, 1);
		// Splits the stage length into minutes and leftover seconds: 135 gives 135 / 60 = 2 and
		// 135 - 120 = 15.
		s_TimeLimit1 = (byte) (time_limit[1][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] / 60);
		s_TimeLimit2 = (byte) (time_limit[1][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] - s_TimeLimit1 * 60);

		// Inclusive range size: with rows 0 and 1 at 3 and 5, three soldier kinds are used.
		int w_ItemCount = (enemyRange[1][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] - enemyRange[0][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag]) + 1;

		for (int i = 0; i < 9; i++) {
			numberSlots.addElement(new Token((byte) i));
		}

		for (int i = 0; i < w_ItemCount; i++) {
			// Ranges are 1-based, so the start is shifted down by one: a start of 3 gives sprite
			// indexes 2, 3 and 4.
			int w_RandomNum = i + (enemyRange[0][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] - 1);

			items.addElement(new FallingItem2(w_MainCanvas, this, new AnimSprite(EnemySprite_a[w_RandomNum]), new AnimSprite(GuideSprite), unitSpeed, (byte) w_RandomNum));

			// Row 0 of unlockLevels decides which groups exist: FallingItem2 always, Drop from 2
			// up, and Faller from 3 up.
			if (unlockLevels[0][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] >= 2) {
				w_dashMonster.addElement(new Drop(w_MainCanvas, this, new AnimSprite(EnemySprite_a[w_RandomNum]), new AnimSprite(GuideSprite), unitSpeed, (byte) w_RandomNum));
			}

			if (unlockLevels[0][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] >= 3) {
				fallers.addElement(new Faller(w_MainCanvas, this, new AnimSprite(EnemySprite_a[w_RandomNum]), new AnimSprite(GuideSprite), unitSpeed, (byte) w_RandomNum));
			}
		}

		// When the range holds fewer than seven kinds, the Drop and Faller pools get extra units
		// up to seven. With three kinds, four more are added, their indexes counting up again from
		// the range start.
		if (w_ItemCount < 7) {
			for (int i = 0; i < 7 - w_ItemCount; i++) {
				int w_RandomNum = i + (enemyRange[0][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] - 1);

				if (unlockLevels[0][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] >= 2) {
					w_dashMonster.addElement(new Drop(w_MainCanvas, this, new AnimSprite(EnemySprite_a[w_RandomNum]), new AnimSprite(GuideSprite), unitSpeed, (byte) w_RandomNum));
				}

				if (unlockLevels[0][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] >= 3) {
					fallers.addElement(new Faller(w_MainCanvas, this, new AnimSprite(EnemySprite_a[w_RandomNum]), new AnimSprite(GuideSprite), unitSpeed, (byte) w_RandomNum));
				}
			}
		}

		//boss
		if (enemyRange[3][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] > 0) {
			// Same inclusive range rule for throwers, using rows 2 and 3. Each thrower gets its
			// position in the range as a byte argument plus hitsAndRewards[0][1].
			int w_ItemCount2 = (enemyRange[3][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] - enemyRange[2][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag]) + 1;

			for (int i = 0; i < w_ItemCount2; i++) {
				int w_RandomNum = i + (enemyRange[2][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] - 1);

				throwers.addElement(new Thrower(w_MainCanvas, this, new AnimSprite(w_BossSprite3[w_RandomNum]), new AnimSprite(GuideSprite), (byte) i, hitsAndRewards[0][1], (byte) w_RandomNum));
			}

			// The blood bar sprites load only when the stage has throwers and showBloodBars is
			// set.
			if (showBloodBars) {
				bloodBarBack = SpriteLoader.loadSprite("/images/game/m_bloodbar.png");
				bloodFill = SpriteLoader.loadTiledSprite("/images/game/m_blood.png", 2, 1);
			}
		}

		//boss2
		if (enemyRange[5][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] > 0) {
			// Same rule for pieces, using rows 4 and 5 and hitsAndRewards[0][2].
			int w_ItemCount3 = (enemyRange[5][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] - enemyRange[4][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag]) + 1;

			for (int i = 0; i < w_ItemCount3; i++) {
				int w_RandomNum = i + (enemyRange[4][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] - 1);

				pieces.addElement(new FallingPiece(w_MainCanvas, this, new AnimSprite(w_BossSprite2[w_RandomNum]), new AnimSprite(GuideSprite), (byte) i, hitsAndRewards[0][2], (byte) w_RandomNum));
			}

			if (showBloodBars) {
				bossBloodBack = SpriteLoader.loadSprite("/images/game/b_bloodbar.png");
				bossBloodFill = SpriteLoader.loadTiledSprite("/images/game/b_blood.png", 3, 1);
			}
		}

		// Only element 0 of alive_egg is ever read by touchi and updateUnits, so at most one egg
		// exists.
		if (enemyRange[6][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] == 0) {
			alive_egg.addElement(new FallingItem(w_MainCanvas, this,
					new AnimSprite(EnemySprite), new AnimSprite(GuideSprite)));
		}

		if (showBloodBars) {
			ballSprite0 = SpriteLoader.loadSprite("/images/game/ball0.png");
			ballSprite1 = SpriteLoader.loadSprite("/images/game/ball1.png");
		}
	}

	/**
	 * Replaces the bgm reference with a new MIDI player at the current volume. The previous player
	 * is not closed here, so the fail path in runLoop closes bgm before calling it.
	 */
	public final void playMusic(String backsound, boolean w_Needloop) {
		bgm = new SoundPlayer("/sounds/" + backsound, "audio/midi");
		bgm.setVolume(MainCanvas.getVolume());
		bgm.setLooping(w_Needloop);

		bgm.start(1);
	}

	/**
	 * Slot 0 is sfxKill, 1 is w_ButtonSound and 2 is w_SwitchSound. Each is created once, and
	 * later calls for a filled slot ignore the file name.
	 */
	public final void playSound(byte w_WhichSound, String sound_num) {

		if (w_WhichSound == 0) {
			if (sfxKill == null) {
				sfxKill = new SoundPlayer("/sounds/" + sound_num, "audio/x-wav");
				sfxKill.setVolume(MainCanvas.getVolume());
			}
		} else if (w_WhichSound == 1) {
			if (w_ButtonSound == null) {
				w_ButtonSound = new SoundPlayer("/sounds/" + sound_num, "audio/x-wav");
				w_ButtonSound.setVolume(MainCanvas.getVolume());
			}
		} else if (w_WhichSound == 2) {
			if (w_SwitchSound == null) {
				w_SwitchSound = new SoundPlayer("/sounds/" + sound_num, "audio/x-wav");
				w_SwitchSound.setVolume(MainCanvas.getVolume());
			}
		}
	}

	/**
	 * Compares each player's state with 300. When w_ButtonSound exists all three must match;
	 * otherwise only sfxKill and w_SwitchSound are checked.
	 */
	public final boolean allSoundsReady() {

		if (w_ButtonSound != null) {
			if (w_ButtonSound.getState() == 300 && sfxKill.getState() == 300 && w_SwitchSound.getState() == 300) {
				return true;
			}
			return false;
		}

		if (sfxKill.getState() == 300 && w_SwitchSound.getState() == 300) {
			return true;
		}

		return false;
	}

	/**
	 * Math.abs of the remainder keeps the result between 0 and range - 1; nextInt() = -17 with
	 * range 8 gives a remainder of -1, returned as 1. range must be positive.
	 */
	public final int randomInt(int range) {
		return Math.abs(w_Random.nextInt() % range);
	}

	/**
	 * Each frame reads one key state and clears the screen. While w_PlayState is 0 it paints and
	 * updates the stage and checks the end conditions; it then flushes and sleeps. Sub-screens run
	 * inside this loop and block it until they return.
	 */
	public final void runLoop() {
		while (!w_Finished) {
			w_FrameStartTime = System.currentTimeMillis();
			// One key value is acted on per frame. 49 to 57 are the character codes of the digits
			// 1 to 9 and map to slots 0 to 8, while -6 opens the menu.
			switch (w_MainCanvas.getKeyStates()) {
			case -6:
				// The menu opens only mid-stage with time left on the clock.
				if (!gameOver && w_PlayState == 0
						&& (s_TimeLimit2 != 0 || s_TimeLimit1 != 0)) {
					MenuScreen menuScreen = new MenuScreen(w_MainCanvas, w_Graphics,
							this);
					menuScreen.run();

					if (w_PlayState == w_ExitState) {
						// A tie rewrites the store too, and points are the value written.
						if (w_MainCanvas.points >= bestScore)
							saveBestScore();

						w_Finished = true;
						releaseSounds();

						System.gc();
						// Scene 3 is used for exit; retry and next stage use scene 4.
						SceneRunner.nextScene = 3;
						break;
					}
					// Re-reads the volume after the menu returns and applies it to the kill and
					// switch players; w_ButtonSound keeps its setting.
					if (SceneRunner.soundOn) {
						if (sfxKill != null) {
							sfxKill.setVolume(MainCanvas.getVolume());
						}
						if (w_SwitchSound != null) {
							w_SwitchSound.setVolume(MainCanvas.getVolume());
						}
					}
				}
				break;
			case 49:
				touchi(((byte) 0));
				break;
			case 50:
				touchi(((byte) 1));
				break;
			case 51:
				touchi(((byte) 2));
				break;
			case 52:
				touchi(((byte) 3));
				break;
			case 53:
				touchi(((byte) 4));
				break;
			case 54:
				touchi(((byte) 5));
				break;
			case 55:
				touchi(((byte) 6));
				break;
			case 56:
				touchi(((byte) 7));
				break;
			case 57:
				touchi(((byte) 8));
				break;
			default:
				break;
			}

			Graphics graphics = w_Graphics;

			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, w_MainCanvas.getWidth(),
					w_MainCanvas.getHeight());

			if (w_PlayState == 0) {
				background.paint(graphics);

				drawHud();

				updateUnits();

				monster_Box_Sprite.paint(graphics);

				drawBestAndBar();

				drawCombo();

				// 是否還有未清除的槽位
				int laneIndex = 0;
				boolean amountLeft = false;
				while (laneIndex < laneSlots.size()) {
					Mark mark = (Mark) laneSlots.elementAt(laneIndex);
					laneIndex++;
					if (mark.getAmount() > 0) {
						amountLeft = true;
						break;
					}
					amountLeft = false;
				}

				// A miss waits here until failFlashCount passes 30. It counts one per frame, and
				// only while gameOver is set.
				if (w_MainCanvas.missCount >= 1) {
					if (gameOver) {
						failFlashCount++;
					}
					if (failFlashCount > 30) {
						// Closes the effect players and the looping track first, then plays
						// fail.mid once before the retry or exit prompt.
						stopSounds();
						if (bgm != null) {
							bgm.close();
							bgm = null;
							System.gc();
						}
						playMusic("fail.mid", false);
						new AskScreen(w_MainCanvas, w_Graphics, this, (byte) 1).run();
						// These shared session values are reset whatever the prompt returns, so
						// the next attempt starts with no points, no new-best flag and no misses.
						w_MainCanvas.points = 0;
						w_MainCanvas.newBest = false;
						w_MainCanvas.missCount = 0;
						if (w_PlayState == w_RetryState) {
							w_Finished = true;
							releaseSounds();
							SceneRunner.nextScene = 4;
						} else if (w_PlayState == w_ExitState) {
							w_Finished = true;
							releaseSounds();
							SceneRunner.nextScene = 3;
						}
					}
				} else if (s_TimeLimit2 == 0 && s_TimeLimit1 == 0) {
					// 時間到
					if (!amountLeft && score >= time_limit[2][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag]) {
						gameOver = true;
						new TimeUpScreen(w_MainCanvas, w_Graphics, this).run();
						new GameScreen(w_MainCanvas, w_Graphics, this, (byte) 0).runLoop();
						if (w_PlayState == w_NextState) {
							w_Finished = true;
							releaseSounds();
							SceneRunner.nextScene = 4;

							// Moves to the next stage column. Options 0 and 1 run flag 0 to 4 and
							// then step to the next option with flag 0, so option 0 flag 4 becomes
							// option 1 flag 0, column 5 after column 4. Option 2 counts flag up to
							// 5, the last column, 15.
							if (w_MainCanvas.selectedOption != 2) {
								if (w_MainCanvas.flag <= 3) {
									w_MainCanvas.flag++;
								} else {
									w_MainCanvas.flag = 0;
									if (w_MainCanvas.selectedOption <= 1) {
										w_MainCanvas.selectedOption++;
									}
								}
							} else if (w_MainCanvas.flag <= 4) {
								w_MainCanvas.flag++;
							}
						}
					} else {
						gameOver = true;
						new TimeUpScreen(w_MainCanvas, w_Graphics, this).run();
						new GameScreen(w_MainCanvas, w_Graphics, this, (byte) 1).runLoop();
						new AskScreen(w_MainCanvas, w_Graphics, this, (byte) 0).run();
						w_MainCanvas.points = 0;
						w_MainCanvas.newBest = false;
						w_MainCanvas.missCount = 0;
						if (w_PlayState == w_RetryState) {
							w_Finished = true;
							releaseSounds();
							SceneRunner.nextScene = 4;
						} else if (w_PlayState == w_ExitState) {
							w_Finished = true;
							releaseSounds();
							SceneRunner.nextScene = 3;
						}
					}
				}

				// Painted last so the bands cover anything drawn outside the background.
				drawLetterbox();
			}

			// Runs for counts 1 to 29, even outside the play state. Multiples of 3 vibrate for 300
			// ms, and 5, 10, 20 and 25 flash the screen white, because 15 already falls to the
			// vibrate case.
			if (failFlashCount != 0 && failFlashCount < 30) {
				if (failFlashCount % 3 == 0) {
					MainCanvas.display.vibrate(300);
				} else if (failFlashCount % 5 == 0) {
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, 0, w_MainCanvas.getWidth(),
							w_MainCanvas.getHeight());
				}
			}
			w_MainCanvas.flushGraphics();

			// The sleep pads each frame to 33 ms, about 30 frames a second, and longer frames run
			// without sleeping. The measured time also drives the effect animation in drawBestAndBar.
			frameMillis = System.currentTimeMillis() - w_FrameStartTime;
			if (frameMillis <= 33L) {
				try {
					Thread.sleep(33L - frameMillis);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * A digit key hits every active unit in every pool whose key equals the slot, so one press can
	 * hit several units. It does nothing once the stage is over or while a sub-screen state is
	 * set.
	 */
	private void touchi(byte w_SideSlot2) {
		if (gameOver || w_PlayState != 0) {
			return;
		}

		// With sound on and a new best reached, the button player is closed and set to null, so
		// later null checks skip it.
		if (SceneRunner.soundOn && w_MainCanvas.newBest && w_ButtonSound != null) {
			w_ButtonSound.close();
			w_ButtonSound = null;
			System.gc();
		}

		for (int i = 0; i < items.size(); i++) {
			FallingItem2 item = (FallingItem2) items.elementAt(i);
			if (item.isActive() && item.getKey() == w_SideSlot2) {
				item.hit();
			}
		}

		for (int i = 0; i < w_dashMonster.size(); i++) {
			Drop drop = (Drop) w_dashMonster.elementAt(i);
			if (drop.isActive() && drop.getKey() == w_SideSlot2) {
				drop.hit();
			}
		}

		for (int i = 0; i < fallers.size(); i++) {
			Faller faller = (Faller) fallers.elementAt(i);
			if (faller.isActive() && faller.getKey() == w_SideSlot2) {
				faller.hit();
			}
		}

		if (alive_egg.size() > 0) {
			FallingItem egg = (FallingItem) alive_egg.elementAt(0);
			if (egg.isActive() && egg.getKey() == w_SideSlot2) {
				egg.hit();
			}
		}

		for (int i = 0; i < throwers.size(); i++) {
			Thrower thrower = (Thrower) throwers.elementAt(i);
			if (thrower.isActive() && thrower.getKey() == w_SideSlot2) {
				thrower.hit();
			}
		}

		for (int i = 0; i < pieces.size(); i++) {
			FallingPiece piece = (FallingPiece) pieces.elementAt(i);
			if (piece.isActive() && piece.getKey() == w_SideSlot2) {
				piece.hit();
			}
		}

		// Cleared after every accepted press, whether or not a unit was hit.
		attackReady = false;
	}

	/**
	 * Paints every pool in a fixed order, so later pools draw over earlier ones, then runs the
	 * spawn timers. Each spawn picks a candidate and activates it only if it is idle, so picking a
	 * busy unit spawns nothing on that tick.
	 */
	public final void updateUnits() {

		for (int j = 0; j < items.size(); j++) {
			FallingItem2 item = (FallingItem2) items.elementAt(j);
			item.paint(w_Graphics);
		}

		for (int j = 0; j < w_dashMonster.size(); j++) {
			Drop drop = (Drop) w_dashMonster.elementAt(j);
			drop.paint(w_Graphics);
		}

		for (int j = 0; j < fallers.size(); j++) {
			Faller faller = (Faller) fallers.elementAt(j);
			faller.paint(w_Graphics);
		}

		if (alive_egg.size() > 0) {
			FallingItem egg = (FallingItem) alive_egg.elementAt(0);
			egg.paint(w_Graphics);
		}

		for (int j = 0; j < throwers.size(); j++) {
			Thrower thrower = (Thrower) throwers.elementAt(j);
			thrower.paint(w_Graphics);
		}

		for (int j = 0; j < pieces.size(); j++) {
			FallingPiece piece = (FallingPiece) pieces.elementAt(j);
			piece.paint(w_Graphics);
		}

		// All spawning and the three extra timers run only while numberSlots holds an element;
		// work() fills it with nine tokens.
		if (numberSlots.size() >= 1) {
			if (world == 0) {
				if (monsterCreateTimer == 0L) {
					if (items.size() > 0) {
						int monPos = 0;
						// randomInt(100) > 60 holds for 61 to 99, 39 chances in 100 of a random
						// pick. Otherwise a random normal lane is chosen and the first idle item
						// of its type spawns.
						if (randomInt(100) > 60) {
							int w_RandomNum = randomInt(items.size());
							FallingItem2 item = (FallingItem2) items.elementAt(w_RandomNum);
							if (w_RandomNum != -1 && !item.isActive()) {
								item.activate();
							}
						} else {
							// 優先出現在有剩餘數量的槽位
							if (normalLanes > 0) {
								monPos = randomInt(normalLanes);
								Mark mark = (Mark) laneSlots.elementAt(monPos);
								for (int j = 0; j < items.size(); j++) {
									FallingItem2 item2 = (FallingItem2) items.elementAt(j);
									if (mark.getType() == item2.getType() && monPos != -1 && !item2.isActive()) {
										item2.activate();
										// Setting monPos to -1 records that a spawn happened, so
										// later matching items stay idle and the fallback below is
										// skipped.
										monPos = -1;
									}
								}
							}

							// With no idle item of the lane's type, or no normal lanes at all,
							// this falls back to a random pick.
							if (monPos != -1) {
								int w_RandomNum = randomInt(items.size());
								FallingItem2 item = (FallingItem2) items.elementAt(w_RandomNum);
								if (w_RandomNum != -1 && !item.isActive()) {
									item.activate();
								}
							}
						}
					}

					// The next delay comes from row 0 or 1 of monsterInterval for this column.
					monsterCreateTimer = monsterInterval[randomInt(2)][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag];
				} else {
					// At 33 per frame, an interval of 1000 reaches zero on the 31st frame: 30
					// steps leave 10, and the next step clamps to 0.
					monsterCreateTimer -= 33L;
					if (monsterCreateTimer < 0L) {
						monsterCreateTimer = 0L;
					}
				}
			} else if (world == 1) {
				if (monsterCreateTimer == 0L) {
					if (w_dashMonster.size() > 0) {
						// Same shape for the Drop pool, but 29 in 100 go random, and a lane with
						// no idle match spawns nothing instead of falling back.
						if (randomInt(100) > 70) {
							int w_RandomNum = randomInt(w_dashMonster.size());
							Drop drop = (Drop) w_dashMonster.elementAt(w_RandomNum);
							if (w_RandomNum != -1 && !drop.isActive()) {
								drop.activate();
							}
						} else if (normalLanes > 0) {
							int monPos = randomInt(normalLanes);
							Mark mark = (Mark) laneSlots.elementAt(monPos);
							for (int j = 0; j < w_dashMonster.size(); j++) {
								Drop drop2 = (Drop) w_dashMonster.elementAt(j);
								if (mark.getType() == drop2.getType() && monPos != -1 && !drop2.isActive()) {
									drop2.activate();
									monPos = -1;
								}
							}
						} else {
							int w_RandomNum = randomInt(w_dashMonster.size());
							Drop drop = (Drop) w_dashMonster.elementAt(w_RandomNum);
							if (w_RandomNum != -1 && !drop.isActive()) {
								drop.activate();
							}
						}
					}

					monsterCreateTimer = monsterInterval[randomInt(2)][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag];
				} else {
					monsterCreateTimer -= 33L;
					if (monsterCreateTimer < 0L) {
						monsterCreateTimer = 0L;
					}
				}
			} else if (world == 2) {
				if (monsterCreateTimer == 0L) {
					if (fallers.size() > 0) {
						// Same rule as world 1, applied to the Faller pool.
						if (randomInt(100) > 70) {
							int w_RandomNum = randomInt(fallers.size());
							Faller faller = (Faller) fallers.elementAt(w_RandomNum);
							if (w_RandomNum != -1 && !faller.isActive()) {
								faller.activate();
							}
						} else if (normalLanes > 0) {
							int monPos = randomInt(normalLanes);
							Mark mark = (Mark) laneSlots.elementAt(monPos);
							for (int j = 0; j < fallers.size(); j++) {
								Faller faller2 = (Faller) fallers.elementAt(j);
								if (mark.getType() == faller2.getType() && monPos != -1 && !faller2.isActive()) {
									faller2.activate();
									monPos = -1;
								}
							}
						} else {
							int w_RandomNum = randomInt(fallers.size());
							Faller faller = (Faller) fallers.elementAt(w_RandomNum);
							if (w_RandomNum != -1 && !faller.isActive()) {
								faller.activate();
							}
						}
					}

					monsterCreateTimer = monsterInterval[randomInt(2)][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag];
				} else {
					monsterCreateTimer -= 33L;
					if (monsterCreateTimer < 0L) {
						monsterCreateTimer = 0L;
					}
				}
			} else if (world == 3 || world == 4) {
				// Worlds 3 and 4 try one random Drop and one random Faller on each tick, with no
				// lane preference.
				if (monsterCreateTimer == 0L) {
					if (w_dashMonster.size() > 0) {
						int w_RandomNum = randomInt(w_dashMonster.size());
						Drop drop = (Drop) w_dashMonster.elementAt(w_RandomNum);
						if (!drop.isActive()) {
							drop.activate();
						}
					}

					if (fallers.size() > 0) {
						int w_RandomNum = randomInt(fallers.size());
						Faller faller = (Faller) fallers.elementAt(w_RandomNum);
						if (!faller.isActive()) {
							faller.activate();
						}
					}
					monsterCreateTimer = monsterInterval[randomInt(2)][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag];
				} else {
					monsterCreateTimer -= 33L;
					if (monsterCreateTimer < 0L) {
						monsterCreateTimer = 0L;
					}
				}
			}

			if (eggTimer == 0L) {
				if (alive_egg.size() > 0) {
					FallingItem egg = (FallingItem) alive_egg.elementAt(0);
					if (!egg.isActive()) {
						egg.activate();
					}
				}
				// The egg delay uses rows 0 to 2 of eggInterval; the single egg respawns only once
				// it is idle.
				eggTimer = eggInterval[randomInt(3)][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag];
			} else {
				eggTimer -= 33L;
				if (eggTimer < 0L) {
					eggTimer = 0L;
				}
			}

			if (throwerTimer == 0L) {
				if (throwers.size() > 0) {
					int monPos = 0;
					// Throwers go random 29 times in 100. Otherwise the first idle thrower that
					// matches a thrower lane with an amount left spawns, and failing that a random
					// one.
					if (randomInt(100) > 70) {
						int w_RandomNum = randomInt(throwers.size());
						Thrower thrower = (Thrower) throwers.elementAt(w_RandomNum);
						if (w_RandomNum != -1 && !thrower.isActive()) {
							thrower.activate();
						}
					} else {
						// Lanes come in three runs: the first normalLanes lanes serve normal items,
						// the next throwerLanes lanes serve Thrower, and the next pieceLanes lanes serve
						// FallingPiece. laneSlots must hold at least normalLanes + throwerLanes +
						// pieceLanes marks.
						for (int i = 0; i < throwerLanes; i++) {
							Mark mark = (Mark) laneSlots.elementAt(normalLanes + i);
							if (mark.getAmount() != 0) {
								for (int j = 0; j < throwers.size(); j++) {
									Thrower thrower2 = (Thrower) throwers.elementAt(j);
									if (mark.getType() == thrower2.getType() && monPos != -1 && !thrower2.isActive()) {
										thrower2.activate();
										monPos = -1;
									}
								}
							}
						}

						if (monPos != -1) {
							int w_RandomNum = randomInt(throwers.size());
							Thrower thrower = (Thrower) throwers.elementAt(w_RandomNum);
							if (w_RandomNum != -1 && !thrower.isActive()) {
								thrower.activate();
							}
						}
					}
				}

				// Thrower delay from rows 0 to 2 of bossInterval.
				throwerTimer = bossInterval[randomInt(3)][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag];
			} else {
				throwerTimer -= 33L;
				if (throwerTimer < 0L) {
					throwerTimer = 0L;
				}
			}

			if (pieceTimer == 0L) {
				if (pieces.size() > 0) {
					int monPos = 0;
					// Pieces follow the thrower rule over the piece lanes, and their delay comes
					// from rows 0 to 2 of bulletInterval.
					if (randomInt(100) > 70) {
						int w_RandomNum = randomInt(pieces.size());
						FallingPiece piece = (FallingPiece) pieces.elementAt(w_RandomNum);
						if (w_RandomNum != -1 && !piece.isActive()) {
							piece.activate();
						}
					} else {
						for (int i = 0; i < pieceLanes; i++) {
							Mark mark = (Mark) laneSlots.elementAt(normalLanes + throwerLanes + i);
							if (mark.getAmount() != 0) {
								for (int j = 0; j < pieces.size(); j++) {
									FallingPiece piece2 = (FallingPiece) pieces.elementAt(j);
									if (mark.getType() == piece2.getType() && monPos != -1 && !piece2.isActive()) {
										piece2.activate();
										monPos = -1;
									}
								}
							}
						}

						if (monPos != -1) {
							int w_RandomNum = randomInt(pieces.size());
							FallingPiece piece = (FallingPiece) pieces.elementAt(w_RandomNum);
							if (w_RandomNum != -1 && !piece.isActive()) {
								piece.activate();
							}
						}
					}
				}

				pieceTimer = bulletInterval[randomInt(3)][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag];
			} else {
				pieceTimer -= 33L;
				if (pieceTimer < 0L) {
					pieceTimer = 0L;
				}
			}
		}
	}

	/**
	 * For two seconds after a hit, with combo at least 2, the label slides right 20 px per frame
	 * until it reaches its stop, and only then is the count drawn beside it. After two seconds the
	 * label goes back left of the background and combo returns to 0.
	 */
	public final void drawCombo() {

		// 連擊顯示兩秒
		if (System.currentTimeMillis() - comboTime <= 2000L) {
			if (combo > 1) {
				if (w_nMoveScore.getX() < background.getX()
						+ background.getWidth() - w_nMoveScore.getWidth()
						- 2 * w_nActionPoint.getWidth()) {
					w_nMoveScore.move(20, 0);

					w_nMoveScore.paint(w_Graphics);
				} else {

					w_nMoveScore.paint(w_Graphics);

					drawNumber(w_Graphics, w_nActionPoint, combo,
							w_nMoveScore.getX() + w_nMoveScore.getWidth() + 15,
							w_nMoveScore.getY(), w_nActionPoint.getWidth() - 5,
							0, 0);
				}
			}
		} else {
			w_nMoveScore.setPosition(background.getX()
					- w_nMoveScore.getWidth(), background.getY() + 70);
			combo = 0;
		}
	}

	/**
	 * Paints the lane icons with their remaining counts, hit effects, clear marks, goal lamp,
	 * progress bar, score over target and clock, then ticks the clock. The bar is painted before
	 * its length is recomputed, so it shows the previous frame's value.
	 */
	public final void drawHud() {
		w_nGameTime.setPosition(background.getX(), background.getY() + 25);
		w_nGameTime.paint(w_Graphics);

		for (int i = 0; i < laneSlots.size(); i++) {
			Mark mark = (Mark) laneSlots.elementAt(i);
			int pyY;
			// pyY picks the icon set: lane + 0 for a finished mark and lane + 3 for one with an
			// amount left, so lane 1 uses unitSprites[1] or [4].
			if (mark.getAmount() == 0) {
				pyY = 0;
			} else {
				pyY = 3;
			}

			unitSprites[mark.getLane() + pyY].setFrame(mark.getFrame());
			// Lanes sit 28 px apart, starting 5 px inside the background.
			unitSprites[mark.getLane() + pyY].setPosition(background.getX() + 5 + i * 28,
					w_nGameTime.getY() + w_nGameTime.getHeight() - unitSprites[mark.getLane() + pyY].getHeight() - 44);
			unitSprites[mark.getLane() + pyY].paint(w_Graphics);
			mark.setPosition(unitSprites[mark.getLane() + pyY].getX(), unitSprites[mark.getLane() + pyY].getY());

			if (mark.getAmount() != 0) {
				munbAttack.setPosition(unitSprites[mark.getLane() + pyY].getX() + 5,
						w_nGameTime.getY() + w_nGameTime.getHeight() - 43);
				munbAttack.setFrame(0);
				munbAttack.paint(w_Graphics);

				// Counts munbAttack digits from frame offset 1, after frame 0 is drawn. Counts of
				// 10 or more put the ones digit at +18 instead of +15, with the tens digit to its
				// left.
				if (mark.getAmount() >= 10) {
					drawNumber(w_Graphics, munbAttack, mark.getAmount(),
							unitSprites[mark.getLane() + pyY].getX() + 18,
							w_nGameTime.getY() + w_nGameTime.getHeight() - 43,
							munbAttack.getWidth(), 1, 1);
				} else {
					drawNumber(w_Graphics, munbAttack, mark.getAmount(),
							unitSprites[mark.getLane() + pyY].getX() + 15,
							w_nGameTime.getY() + w_nGameTime.getHeight() - 43,
							munbAttack.getWidth(), 1, 1);
				}
			}
		}

		for (int i = 0; i < hitEffects.size(); i++) {
			Missile missile = (Missile) hitEffects.elementAt(i);
			missile.paint2(w_Graphics);
			if (missile.getPosY() < missile.getCenterY() || missile.getAge() >= 15) {
				// i-- keeps the index on the element that moved into the removed slot.
				hitEffects.removeElementAt(i--);
			}
		}

		for (int i = 0; i < laneSlots.size(); i++) {
			Mark mark = (Mark) laneSlots.elementAt(i);
			int pyY;
			if (mark.getAmount() == 0) {
				pyY = 0;
			} else {
				pyY = 3;
			}

			unitSprites[mark.getLane() + pyY].setPosition(background.getX() + 5 + i * 28,
					w_nGameTime.getY() + w_nGameTime.getHeight() - unitSprites[mark.getLane() + pyY].getHeight() - 44);

			if (mark.getAmount() == 0) {
				w_CompleteToPlayAgain.setPosition(unitSprites[mark.getLane() + pyY].getX(),
						unitSprites[mark.getLane() + pyY].getY() + unitSprites[mark.getLane() + pyY].getHeight() - 7);
				w_CompleteToPlayAgain.paint(w_Graphics);
			}
		}

		// The goal lamp shows frame 1 once score reaches the target.
		if (score >= time_limit[2][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag]) {
			w_nStageLight.setFrame(1);
			w_nStageLight.setPosition(w_nGameTime.getX() + w_nGameTime.getWidth() - w_nStageLight.getWidth() - 24,
					w_nGameTime.getY() + w_nGameTime.getHeight() - w_nStageLight.getHeight() - 16);
			w_nStageLight.paint(w_Graphics);
		} else {
			w_nStageLight.setFrame(0);
			w_nStageLight.setPosition(w_nGameTime.getX() + w_nGameTime.getWidth() - w_nStageLight.getWidth() - 24,
					w_nGameTime.getY() + w_nGameTime.getHeight() - w_nStageLight.getHeight() - 16);
			w_nStageLight.paint(w_Graphics);
		}

		// Column i uses frame i of the 127-frame strip, 1 px right of the one before.
		for (int i = 0; i < barLength; i++) {
			w_TotalBar.setFrame(i);
			w_TotalBar.setPosition(w_nGameTime.getX() + 4 + i, w_nStageLight.getY() + 4);
			w_TotalBar.paint(w_Graphics);
		}

		// 進度條長度 (最多 127 格)
		if (score >= time_limit[2][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag]) {
			barLength = 127;
		} else {
			// Recomputed only while under 127, so a full bar stays full.
			if (barLength < 127) {
				// With a target of 50, 127 / 50 = 2, so a score of 40 gives 80. With a target of
				// 200 the quotient is 0 and the bar counts only the last 127 points: a score of
				// 100 gives 100 - 73 = 27, and any score below 73 gives 0. The target must not be
				// 0.
				if (127 / time_limit[2][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] <= 0) {
					barLength = score - (time_limit[2][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag] - 127);
					if (barLength < 0) {
						barLength = 0;
					}
				} else {
					barLength = score * (127 / time_limit[2][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag]);
				}
			}
			if (barLength >= 127) {
				barLength = 127;
			}
		}

		lineSprite.setPosition(w_nGameTime.getX() + 60, w_nStageLight.getY());
		lineSprite.paint(w_Graphics);
		drawNumber(w_Graphics, bestNumbers, score, lineSprite.getX() - bestNumbers.getWidth() - 2, lineSprite.getY(),
				bestNumbers.getWidth() - 2, 0, 0);
		// drawNumber puts the ones digit at startX, so adding digitCount times the spacing makes
		// the number begin one spacing past the end of lineSprite; a 3-digit target with spacing 8
		// anchors 24 px further right.
		drawNumber(w_Graphics, bestNumbers, time_limit[2][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag],
				lineSprite.getX() + lineSprite.getWidth() - 5
						+ digitCount(time_limit[2][w_MainCanvas.selectedOption * 5 + w_MainCanvas.flag]) * (bestNumbers.getWidth() - 2),
				lineSprite.getY(), bestNumbers.getWidth() - 2, 0, 0);

		// 剩餘十秒內閃爍
		if (s_TimeLimit1 == 0 && s_TimeLimit2 <= 10) {
			// Hidden only when time_flag is a multiple of both 4 and 5, one frame in 20, such as
			// 0, 20 and 40.
			if (time_flag % 4 != 0 || time_flag % 5 != 0) {
				drawNumber(w_Graphics, w_GameTime, s_TimeLimit1,
						w_nGameTime.getX() + w_nGameTime.getWidth() + 6,
						w_nGameTime.getY() - 10, w_GameTime.getWidth(), 0, 0);

				w_GameTime.setFrame(10);
				w_GameTime.setPosition(w_nGameTime.getX()
						+ w_nGameTime.getWidth() + 16, w_nGameTime.getY() - 10);
				w_GameTime.paint(w_Graphics);
				// Seconds under 10 get a leading 0 frame, so 7 is drawn as two digits.
				if (s_TimeLimit2 > 9) {
					drawNumber(w_Graphics, w_GameTime, s_TimeLimit2,
							w_nGameTime.getX() + w_nGameTime.getWidth() + 38,
							w_nGameTime.getY() - 10, w_GameTime.getWidth(), 0, 0);
				} else {
					w_GameTime.setFrame(0);
					w_GameTime.setPosition(w_nGameTime.getX()
							+ w_nGameTime.getWidth() + 25, w_nGameTime.getY() - 10);
					w_GameTime.paint(w_Graphics);
					w_GameTime.setFrame(s_TimeLimit2);
					w_GameTime.setPosition(w_nGameTime.getX()
							+ w_nGameTime.getWidth() + 38, w_nGameTime.getY() - 10);
					w_GameTime.paint(w_Graphics);
				}
			}
			time_flag++;
		} else {
			drawNumber(w_Graphics, w_GameTime, s_TimeLimit1,
					w_nGameTime.getX() + w_nGameTime.getWidth() + 6,
					w_nGameTime.getY() - 10, w_GameTime.getWidth(), 0, 0);
			w_GameTime.setFrame(10);
			w_GameTime.setPosition(w_nGameTime.getX()
					+ w_nGameTime.getWidth() + 16, w_nGameTime.getY() - 10);
			w_GameTime.paint(w_Graphics);
			if (s_TimeLimit2 > 9) {
				drawNumber(w_Graphics, w_GameTime, s_TimeLimit2,
						w_nGameTime.getX() + w_nGameTime.getWidth() + 38,
						w_nGameTime.getY() - 10, w_GameTime.getWidth(), 0, 0);
			} else {
				w_GameTime.setFrame(0);
				w_GameTime.setPosition(w_nGameTime.getX()
						+ w_nGameTime.getWidth() + 25, w_nGameTime.getY() - 10);
				w_GameTime.paint(w_Graphics);
				w_GameTime.setFrame(s_TimeLimit2);
				w_GameTime.setPosition(w_nGameTime.getX()
						+ w_nGameTime.getWidth() + 38, w_nGameTime.getY() - 10);
				w_GameTime.paint(w_Graphics);
			}
		}

		// 每秒倒數
		if (!gameOver) {
			// The clock stops while gameOver is set. At zero it stays at 0:00, which runLoop reads
			// as time up.
			if (w_SecondTimer == 0L) {
				w_SecondTimer = 1000L;
				if (s_TimeLimit2 != 0) {
					s_TimeLimit2--;
				} else if (s_TimeLimit1 != 0) {
					s_TimeLimit2 = 59;
					s_TimeLimit1--;
				}
			} else {
				w_SecondTimer -= 33L;
				if (w_SecondTimer < 0L) {
					w_SecondTimer = 0L;
				}
			}
		}
	}

	/**
	 * Draws the session points beside totalLine and bestScore beside bestLabel. They sit near the
	 * screen bottom when the screen is no taller than the background, and near the background
	 * bottom otherwise. With newBest set, points use newBestNumbers and totalLine frame 1, and
	 * effectAnim plays.
	 */
	public final void drawBestAndBar() {
		if (w_MainCanvas.getHeight() <= background.getHeight()) {
			bestLabel.setPosition(background.getX() + background.getWidth() - bestLabel.getWidth()
					- 6 * bestNumbers.getWidth(), w_MainCanvas.getHeight() - bestLabel.getHeight() - 5);
			bestLabel.paint(w_Graphics);
			if (w_MainCanvas.newBest) {
				totalLine.setFrame(1);
				totalLine.setPosition(bestLabel.getX() - 2,
						w_MainCanvas.getHeight() - 3 * totalLine.getHeight());
				totalLine.paint(w_Graphics);
				drawNumber(w_Graphics, newBestNumbers, w_MainCanvas.points,
						totalLine.getX() + totalLine.getWidth() - 3 + digitCount(w_MainCanvas.points) * (newBestNumbers.getWidth() - 2),
						totalLine.getY(), newBestNumbers.getWidth() - 2, 0, 0);
			} else {
				totalLine.setFrame(0);
				totalLine.setPosition(bestLabel.getX() - 2,
						w_MainCanvas.getHeight() - 3 * totalLine.getHeight());
				totalLine.paint(w_Graphics);
				// digitCount(0) is 0, so a zero value uses an offset of one digit to line up with
				// the single zero frame drawNumber paints.
				if (w_MainCanvas.points == 0) {
					drawNumber(w_Graphics, bestNumbers, w_MainCanvas.points,
							totalLine.getX() + totalLine.getWidth() - 3 + 1 * (bestNumbers.getWidth() - 2),
							totalLine.getY(), bestNumbers.getWidth() - 2, 0, 0);
				} else {
					drawNumber(w_Graphics, bestNumbers, w_MainCanvas.points,
							totalLine.getX() + totalLine.getWidth() - 3 + digitCount(w_MainCanvas.points) * (bestNumbers.getWidth() - 2),
							totalLine.getY(), bestNumbers.getWidth() - 2, 0, 0);
				}
			}
			if (bestScore == 0) {
				drawNumber(w_Graphics, bestNumbers, bestScore, bestLabel.getX() + bestLabel.getWidth() - 5 + 1 * (bestNumbers.getWidth() - 2),
						bestLabel.getY(), bestNumbers.getWidth() - 2, 0, 0);
			} else {
				drawNumber(w_Graphics, bestNumbers, bestScore,
						bestLabel.getX() + bestLabel.getWidth() - 5 + digitCount(bestScore) * (bestNumbers.getWidth() - 2),
						bestLabel.getY(), bestNumbers.getWidth() - 2, 0, 0);
			}
		} else {
			bestLabel.setPosition(background.getX() + background.getWidth() - bestLabel.getWidth()
					- 6 * bestNumbers.getWidth(),
					background.getY() + background.getHeight() - bestLabel.getHeight() - 5);
			bestLabel.paint(w_Graphics);
			if (w_MainCanvas.newBest) {
				totalLine.setFrame(1);
				totalLine.setPosition(bestLabel.getX() - 2,
						background.getY() + background.getHeight() - 3 * totalLine.getHeight());
				totalLine.paint(w_Graphics);
				drawNumber(w_Graphics, newBestNumbers, w_MainCanvas.points,
						totalLine.getX() + totalLine.getWidth() - 3 + digitCount(w_MainCanvas.points) * (newBestNumbers.getWidth() - 2),
						totalLine.getY(), newBestNumbers.getWidth() - 2, 0, 0);
			} else {
				totalLine.setFrame(0);
				totalLine.setPosition(bestLabel.getX() - 2,
						background.getY() + background.getHeight() - 3 * totalLine.getHeight());
				totalLine.paint(w_Graphics);
				if (w_MainCanvas.points == 0) {
					drawNumber(w_Graphics, bestNumbers, w_MainCanvas.points,
							totalLine.getX() + totalLine.getWidth() - 3 + 1 * (bestNumbers.getWidth() - 2),
							totalLine.getY(), bestNumbers.getWidth() - 2, 0, 0);
				} else {
					drawNumber(w_Graphics, bestNumbers, w_MainCanvas.points,
							totalLine.getX() + totalLine.getWidth() - 3 + digitCount(w_MainCanvas.points) * (bestNumbers.getWidth() - 2),
							totalLine.getY(), bestNumbers.getWidth() - 2, 0, 0);
				}
			}
			if (bestScore == 0) {
				drawNumber(w_Graphics, bestNumbers, bestScore, bestLabel.getX() + bestLabel.getWidth() - 5 + 1 * (bestNumbers.getWidth() - 2),
						bestLabel.getY(), bestNumbers.getWidth() - 2, 0, 0);
			} else {
				drawNumber(w_Graphics, bestNumbers, bestScore,
						bestLabel.getX() + bestLabel.getWidth() - 5 + digitCount(bestScore) * (bestNumbers.getWidth() - 2),
						bestLabel.getY(), bestNumbers.getWidth() - 2, 0, 0);
			}
		}

		// effectAnim advances by the measured frame time until frameIndex reaches frame.length / 4
		// - 1, then stops being painted; a frame time of zero is replaced by 33.
		if (w_MainCanvas.newBest && effectAnim != null && effectAnim.frameIndex < effectAnim.frame.length / 4 - 1) {
			if (frameMillis == 0L) {
				effectAnim.advanceOnce(33L);
			} else {
				effectAnim.advanceOnce(frameMillis);
			}
			effectAnim.setPosition(totalLine.getX() - 30,
					totalLine.getY() - effectAnim.getHeight());
			effectAnim.paint(w_Graphics, 0, 0);
		}
	}

	/**
	 * Only a screen taller than the background gets black bands above and below it.
	 */
	public final void drawLetterbox() {

		// 遮住背景以外的區域
		if (w_MainCanvas.getHeight() > background.getHeight()) {
			w_Graphics.setColor(0, 0, 0);
			w_Graphics.fillRect(0, 0, w_MainCanvas.getWidth(), background.getY());
			w_Graphics.fillRect(0, background.getY() + background.getHeight(), w_MainCanvas.getWidth(),
					w_MainCanvas.getHeight() - (background.getY() + background.getHeight()));
		}
	}

	/**
	 * Returns combo_number + maxcombo; the other three arguments do not affect the result.
	 */
	public static float offsetSum(float fBuffSlot, float fBox_NB, float maxcombo,
			float MonsterSlot, float combo_number) {
		return combo_number + maxcombo;
	}

	/**
	 * Each call raises combo, keeps maxCombo at the highest value reached and restarts the
	 * two-second display window.
	 */
	public final void incrementCombo() {

		combo++;
		// maxCombo keeps the highest combo reached on this stage.
		if (combo >= maxCombo) {
			maxCombo = combo;
		}

		comboTime = System.currentTimeMillis();
	}

	/**
	 * Draws right to left: the ones digit at startX and each higher digit x2 px further left,
	 * using frame digit + i. Zero draws frame y2 once and negatives draw nothing. For example 305
	 * with startX 100 and x2 10 puts 5 at 100, 0 at 90 and 3 at 80. y2 serves only as a frame
	 * number.
	 */
	public static void drawNumber(Graphics graphics, Sprite wSpecifySprite,
			int w_NumToDraw, int startX, int startY, int x2, int y2, int i) {
		// Needed because the digit loop below never runs for 0.
		if (w_NumToDraw == 0) {
			wSpecifySprite.setFrame(y2);
			wSpecifySprite.setPosition(startX, startY);
			wSpecifySprite.paint(graphics);
		}

		for (int i2 = 0; w_NumToDraw > 0; i2++) {
			int typeNum = w_NumToDraw % 10;
			wSpecifySprite.setFrame(typeNum + i);
			wSpecifySprite.setPosition(startX - x2 * i2, startY);
			wSpecifySprite.paint(graphics);
			w_NumToDraw -= typeNum;
			w_NumToDraw /= 10;
		}
	}

	/**
	 * Counts decimal digits: 305 gives 3, while 0 and negatives give 0.
	 */
	public static int digitCount(int amount) {
		int digitCount = 0;
		while (amount > 0) {
			amount -= amount % 10;
			amount /= 10;
			digitCount++;
		}
		return digitCount;
	}

	/**
	 * Closes and nulls all four players, bgm included; stopSounds leaves bgm alone so the fail
	 * path can close it on its own.
	 */
	private void releaseSounds() {
		if (bgm != null) {
			bgm.close();
			bgm = null;
		}
		if (sfxKill != null) {
			sfxKill.close();
			sfxKill = null;
		}
		if (w_SwitchSound != null) {
			w_SwitchSound.close();
			w_SwitchSound = null;
		}
		if (w_ButtonSound != null) {
			w_ButtonSound.close();
			w_ButtonSound = null;
		}

		System.gc();
	}

	public final void stopSounds() {
		if (sfxKill != null) {
			sfxKill.close();
			sfxKill = null;
		}
		if (w_SwitchSound != null) {
			w_SwitchSound.close();
			w_SwitchSound = null;
		}
		if (w_ButtonSound != null) {
			w_ButtonSound.close();
			w_ButtonSound = null;
		}

		System.gc();
	}

	/**
	 * Reads two header ints, then UTF strings row by row. The loops stop one short of each header
	 * value, so headers 13 and 3 fill strings[0..1][0..11]. The first error is printed and ends
	 * the read, leaving later cells null.
	 */
	private void loadStrings(String strings[][], int obsOption) {
		InputStream inputstream = getClass().getResourceAsStream("/data/value_" + obsOption);
		DataInputStream datainputstream = new DataInputStream(inputstream);
		try {
			int memoryRead = datainputstream.readInt();
			int memoryRead2 = datainputstream.readInt();

			for (int i = 0; i < memoryRead2 - 1; i++) {
				for (int i2 = 0; i2 < memoryRead - 1; i2++) {
					strings[i][i2] = datainputstream.readUTF();
				}
			}
			datainputstream.close();
			inputstream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Same header and loops as loadStrings, but value i2 of block i goes to bytes[i2][i], so the
	 * file lists one stage column at a time. Each value is decimal text parsed as a byte, and an
	 * error leaves the remaining cells 0.
	 */
	private void loadBytes(byte bytes[][], int obsOption) {
		InputStream inputstream = getClass().getResourceAsStream("/data/value_" + obsOption);
		DataInputStream datainputstream = new DataInputStream(inputstream);
		try {
			int memoryRead = datainputstream.readInt();
			int memoryRead2 = datainputstream.readInt();

			for (int i = 0; i < memoryRead2 - 1; i++) {
				for (int i2 = 0; i2 < memoryRead - 1; i2++) {
					bytes[i2][i] = Byte.parseByte(datainputstream.readUTF());
				}
			}
			datainputstream.close();
			inputstream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Same layout as loadBytes, with values parsed as shorts.
	 */
	private void loadShorts(short shorts[][], int obsOption) {
		InputStream inputstream = getClass().getResourceAsStream("/data/value_" + obsOption);
		DataInputStream datainputstream = new DataInputStream(inputstream);
		try {
			int memoryRead = datainputstream.readInt();
			int memoryRead2 = datainputstream.readInt();

			for (int i = 0; i < memoryRead2 - 1; i++) {
				for (int i2 = 0; i2 < memoryRead - 1; i2++) {
					shorts[i2][i] = Short.parseShort(datainputstream.readUTF());
				}
			}
			datainputstream.close();
			inputstream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Same layout as loadBytes, with values parsed as ints.
	 */
	private void loadInts(int numbers[][], int obsOption) {
		InputStream inputstream = getClass().getResourceAsStream("/data/value_" + obsOption);
		DataInputStream datainputstream = new DataInputStream(inputstream);
		try {
			int memoryRead = datainputstream.readInt();
			int memoryRead2 = datainputstream.readInt();

			for (int i = 0; i < memoryRead2 - 1; i++) {
				for (int i2 = 0; i2 < memoryRead - 1; i2++) {
					numbers[i2][i] = Integer.parseInt(datainputstream.readUTF());
				}
			}
			datainputstream.close();
			inputstream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * bestRecord
	 */
	public final void saveBestScore() {
		// Deletes and recreates the store so the new record gets ID 1, which the constructor
		// reads. It writes w_MainCanvas.points as decimal text, e.g. 1250 as the four bytes of
		// "1250"; errors are printed and skipped.
		if (MainCanvas.hasSaveStore()) {
			try {
				RecordStore.deleteRecordStore("RMS");
			} catch (Exception ex) {
			}

			RecordStore w_RMSrecordstore = null;
			System.gc();
			try {
				w_RMSrecordstore = RecordStore.openRecordStore("RMS", true);
			} catch (Exception e) {
				System.err.println("Failed creating writeRMS record store!");
			}
			byte w_BuffSave[] = Integer.toString(w_MainCanvas.points).getBytes();
			try {
				w_RMSrecordstore.addRecord(w_BuffSave, 0, w_BuffSave.length);
				w_RMSrecordstore.closeRecordStore();
			} catch (Exception e) {
				System.err.println("Failed closing record store!");
			}

			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
			}

			System.gc();
		}
	}
}
