/*
 * Shows a white full-screen canvas with a centred logo for about two seconds, then hands the
 * display to the game canvas; it also shows a two-choice alert on request. showSplash stores the
 * MIDlet and the next canvas before it starts the countdown thread, which needs both when it
 * finishes. The logo is held in a static field shared by every instance, loaded once in the static
 * block and again by cleanup.
 */
package app.game;

import app.BaseCanvas;
import app.BaseMidlet;
import app.DisplayUtil;
import app.ResourceLoader;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AdSplashCanvas extends BaseCanvas implements Runnable {
	BaseMidlet midlet;
	private GameCanvas nextScreen;
	/**
	 * Created when the class loads; showSplash and showAd are called on this shared instance, and
	 * cleanup swaps it for a new one.
	 */
	public static AdSplashCanvas instance = new AdSplashCanvas();
	private static Image logoImage;
	/**
	 * Countdown ticks for run(): 20 ticks of 100 ms give roughly two seconds. The field is not
	 * reset on this instance.
	 */
	private int remaining = 20;

	static {
		try {
			// A failed load leaves logoImage null, and paint then draws only the white background.
			logoImage = ResourceLoader.loadImage("/samsung.png", 51, 0);
		} catch (IOException e) {
		}
	}

	public final void showSplash(BaseMidlet midlet, GameCanvas nextCanvas) {
		setFullScreenMode(true);
		this.midlet = midlet;
		nextScreen = nextCanvas;
		// run() reads midlet and nextScreen, so both are assigned before the thread starts.
		new Thread(this).start();
		DisplayUtil.getDisplay(midlet).setCurrent(this);
	}

	protected final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (logoImage != null) {
			// Half the width and half the height, with the VCENTER|HCENTER anchor, put the image's
			// centre at the screen centre.
			g.drawImage(logoImage, getWidth() >> 1, getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public final void run() {
		while (remaining > 0) {
			remaining--;
			try {
				Thread.sleep(100);
			} catch (InterruptedException ignored) {
			}
			repaint();
			serviceRepaints();
		}
		// The static logo is released once the splash ends; cleanup loads it again for a later
		// run.
		logoImage = null;
		// The game is started before it becomes the current displayable.
		nextScreen.startGame();
		DisplayUtil.getDisplay(midlet).setCurrent(nextScreen);
	}

	public final void showAd() {
		Alert ad = new Alert("Acme",
				"Con rat nhieu noi dung mien phi khac tai wapsite Acme Mobile Portal. Hay truy cap ngay!",
				null, AlertType.INFO);
		ad.addCommand(new Command("Co", Command.OK, 0));
		ad.addCommand(new Command("Khong", Command.CANCEL, 0));
		ad.setCommandListener(new CommandHandler(this));
		DisplayUtil.getDisplay(midlet).setCurrent(ad);
	}

	/**
	 * The initialiser of instance and the static block run only once per VM, so a MIDlet
	 * constructed again gets a new splash canvas and the logo loaded again here.
	 */
	public static void cleanup() {
		instance = new AdSplashCanvas();
		try {
			logoImage = ResourceLoader.loadImage("/samsung.png", 51, 0);
		} catch (IOException e) {
		}
	}
}
