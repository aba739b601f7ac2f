/*
 * Base for screens the canvas drives; each reads static input that GameCanvas fills and becomes
 * current through activate().
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {
	public static boolean[] keys;
	static int pointerX, pointerY, pointerState;

	public String leftText, rightText;

	public void update() {
	}

	/**
	 * keys must already be set.
	 */
	static void clearKeys() {
		for (int i = 0; i < keys.length; i++) {
			keys[i] = false;
		}
	}

	public void activate() {
		GameCanvas.currentScene = this;
	}

	public abstract void paint(Graphics graphics);

	public static void cleanup() {
		keys = null;
		pointerX = pointerY = pointerState = 0;
	}
}
