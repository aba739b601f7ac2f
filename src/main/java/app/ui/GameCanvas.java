/*
 * Runs the game's frame loop on its own thread and routes painting and input to whichever Scene is
 * current. The constructor shares its key array with Scene, shows a splash scene and starts run(),
 * which updates and repaints the current scene about every 50 ms. Key and pointer callbacks only
 * record state in Scene's statics, and scenes read that state on their next update. init() must
 * come after the constructor because it reads the screen size through instance. Scenes, flags and
 * key state are all static, so cleanup() resets them for a fresh start.
 */
package app.ui;

import app.BaseCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends BaseCanvas implements Runnable {
	static GameCanvas instance;
	private static boolean running;
	private static boolean paused;

	static int screenWidth, screenHeight;
	private static int frameDelay = 50;

	/**
	 * Slots 0 to 3 hold up, down, left and right, 4 fire, 5 the 0 key, and 6 and 7 the two
	 * bottom-corner actions, which are set by key codes or by taps.
	 */
	private static boolean[] keyStates = new boolean[9];
	private long frameStart;
	private long frameTime;

	static Scene currentScene;

	static ColorLinesBoard boardScene;
	static LineMenu menuScene;

	static ScoreScreen scoreScene;
	static MessageScreen messageScene;
	static HelpScreen helpScene;

	public GameCanvas() {
		setFullScreenMode(true);

		// Both names point at one array object, so a scene reading Scene.keys sees every press
		// recorded here.
		Scene.keys = keyStates;
		instance = this;
		running = true;
		(new SplashScreen()).activate();
		(new Thread(this)).start();
	}

	public static void init() {
		screenWidth = instance.getWidth();
		screenHeight = instance.getHeight();

		menuScene = new LineMenu();
		boardScene = new ColorLinesBoard();

		scoreScene = new ScoreScreen();
		messageScene = new MessageScreen();
		helpScene = new HelpScreen();
	}

	public final void paint(Graphics graphics) {
		if (currentScene != null) {
			currentScene.paint(graphics);
			// Clears any translation the scene left behind, so the corner labels are placed in
			// screen coordinates.
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
			if (currentScene.leftText != null) {
				Resources.font.drawString(currentScene.leftText, 8, screenHeight - 16, 0, graphics);
			}
			if (currentScene.rightText != null) {
				Resources.font.drawString(currentScene.rightText, screenWidth - 8, screenHeight - 16, 1, graphics);
			}
		}
	}

	public final void run() {
		frameTime = 0;
		while (running) {
			frameStart = System.currentTimeMillis();
			Thread.yield();
			// While paused the loop keeps ticking at the same pace but neither updates nor paints.
			if (!paused) {
				if (currentScene != null) {
					currentScene.update();
					repaint();
					// serviceRepaints blocks until paint has finished, so the measured frame time
					// includes drawing.
					serviceRepaints();
				}
			}
			// Time spent on update and paint is taken off the delay: a 30 ms frame sleeps 20 ms,
			// and a 70 ms frame does not sleep.
			frameTime = System.currentTimeMillis() - frameStart;
			if (frameTime < frameDelay) {
				try {
					Thread.sleep(frameDelay - frameTime);
				} catch (InterruptedException ex) {
				}
			}
		}
	}

	public static void pause() {
		paused = true;
		MusicPlayer.pause();
	}

	public static void resume() {
		paused = false;
		MusicPlayer.resume();
	}

	public static void stop() {
		running = false;
	}

	public final void handleKeyPressed(int keyCode) {
		// A key that maps to a game action returns here, so the raw key codes below are checked
		// only for keys without one.
		switch (getGameAction(keyCode)) {
			case UP: {
				keyStates[0] = true;
			}
			return;
			case LEFT: {
				keyStates[2] = true;
			}
			return;
			case DOWN: {
				keyStates[1] = true;
			}
			return;
			case RIGHT: {
				keyStates[3] = true;
			}
			return;
			case FIRE: {
				keyStates[4] = true;
			}
			return;
		}
		switch (keyCode) {
			case -6:
			case -21: {
				Scene.keys[6] = true;
			}
			return;
			case -7:
			case -22: {
				Scene.keys[7] = true;
			}
			return;
			case Canvas.KEY_NUM0: {
				Scene.keys[5] = true;
			}
			return;
		}
	}

	public final void handleKeyReleased(int keyCode) {
		switch (getGameAction(keyCode)) {
			case UP: {
				keyStates[0] = false;
			}
			return;
			case LEFT: {
				keyStates[2] = false;
			}
			return;
			case DOWN: {
				keyStates[1] = false;
			}
			return;
			case RIGHT: {
				keyStates[3] = false;
			}
			return;
			case FIRE: {
				keyStates[4] = false;
			}
			return;
		}
		switch (keyCode) {
			case -6:
			case -21: {
				Scene.keys[6] = false;
			}
			return;
			case -7:
			case -22: {
				Scene.keys[7] = false;
			}
			return;
			case Canvas.KEY_NUM0: {
				Scene.keys[5] = false;
			}
			return;
		}
	}

	protected final void pointerPressed(int x, int y) {
		Scene.pointerX = x;
		Scene.pointerY = y;
		Scene.pointerState = 1;
	}

	protected final void pointerDragged(int x, int y) {
		Scene.pointerX = x;
		Scene.pointerY = y;
		Scene.pointerState = 1;
	}

	protected final void pointerReleased(int x, int y) {
		// A release inside the 16-pixel bottom strip acts as a key: within 32 pixels of the left
		// edge it sets slot 6, and within 32 of the right edge slot 7, where paint draws leftText
		// and rightText. Elsewhere it records state 3 at the release point, while press and drag
		// record state 1.
		if (y > screenHeight - 16) {
			if (x < 32) {
				Scene.keys[6] = true;
			}

			if (x > screenWidth - 32) {
				Scene.keys[7] = true;
			}

			Scene.pointerState = 0;
		} else {
			Scene.pointerX = x;
			Scene.pointerY = y;
			Scene.pointerState = 3;
		}
	}

	protected final void sizeChanged(int width, int height) {
		// Keeps the stored size current, since paint and pointerReleased position everything by
		// it.
		GameCanvas.screenWidth = width;
		GameCanvas.screenHeight = height;
	}

	/**
	 * Puts every static back to its first value, so a MIDlet constructed again starts afresh; the
	 * loop thread ends once it sees running cleared.
	 */
	public static void cleanup() {
		running = false;
		paused = false;
		instance = null;
		screenWidth = screenHeight = 0;
		frameDelay = 50;
		keyStates = new boolean[9];
		currentScene = null;
		boardScene = null;
		menuScene = null;
		scoreScene = null;
		messageScene = null;
		helpScene = null;
	}
}
