/*
 * Shows a yes/no question over the background and acts on the answer. For the sound prompt it sets
 * the sound flag and returns to the menu; for the exit prompt it quits the game or returns to the
 * menu. setText sets the question and shows the screen.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends Screen {
	private final int centerX;
	private final int startY;
	private final int lineHeight;
	private String text;
	private byte[] encodedText;
	private final Font font;

	public MessageScreen() {
		// Screens 240 pixels wide or more get the large font.
		font = GameCanvas.width >= 240 ? GameAssets.largeFont : GameAssets.smallFont;
		lineHeight = font.getHeight();
		// Centres a block of four lines vertically.
		startY = GameCanvas.height - 4 * lineHeight >> 1;
		centerX = GameCanvas.width >> 1;
		leftLabel = Strings.yesText;
		rightLabel = Strings.noText;
	}

	public final void render(Graphics g) {
		g.drawImage(Images.background, 0, 0, 0);
		font.draw(encodedText, centerX, startY, 2, g);
		g.setColor(0xc08100);
	}

	public final void update() {
		if (keys[6]) answer(true);
		if (keys[7]) answer(false);
		clearKeys();
	}

	private void answer(boolean yes) {
		// Strings are compared by reference, so only the exact Strings.soundPrompt and
		// Strings.exitPrompt objects match; for any other text, both keys do nothing.
		if (text == Strings.soundPrompt) {
			if (yes) {
				CMidlet.soundDisabled = false;
			} else {
				CMidlet.soundDisabled = true;
			}
			GameCanvas.menuScreen.show();
			// Returns at once if sound was just turned off.
			CMidlet.resumePlayer();
		} else if (text == Strings.exitPrompt) {
			if (yes) {
				CMidlet.exitGame();
			} else {
				GameCanvas.menuScreen.show();
			}
		}
	}

	public final void setText(String msg) {
		text = msg;
		encodedText = GameAssets.smallFont.encode(msg);
		show();
	}
}
