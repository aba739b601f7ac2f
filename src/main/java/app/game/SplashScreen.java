/*
 * Shows a centred logo on black for 50 update calls, then initialises the game canvas and opens
 * the sound prompt.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen {
	private Image logo = GameAssets.loadImage("logo");
	private int timer = 50;

	/**
	 * Renders logo centered on screen
	 */
	public final void render(Graphics g) {
		int w = GameCanvas.instance.getWidth();
		int h = GameCanvas.instance.getHeight();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		g.drawImage(logo, w - logo.getWidth() >> 1, h - logo.getHeight() >> 1, 0);
	}

	public final void update() {
		// The pre-decrement reaches zero on the 50th update only; later calls push the counter
		// below zero.
		if (--timer == 0) {
			GameCanvas.init();
			GameCanvas.dialogScreen.setText(Strings.soundPrompt);
		}
	}
}
