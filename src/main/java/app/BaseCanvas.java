package app;

import javax.microedition.lcdui.Canvas;

/**
 * Base of the games' canvases: key presses and releases reach one pair of hooks.
 */
public abstract class BaseCanvas extends Canvas {

	/**
	 * Platform key events are passed on to the public hooks, which subclasses override. The base
	 * hooks do nothing.
	 */
	protected void keyPressed(int keyCode) {
		handleKeyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		handleKeyReleased(keyCode);
	}

	public void handleKeyPressed(int keyCode) {
	}

	public void handleKeyReleased(int keyCode) {
	}
}
