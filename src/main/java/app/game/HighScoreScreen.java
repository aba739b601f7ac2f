/*
 * Keeps a five-entry high score table in descending order, saved as five ints under the record
 * name EggHS through GameAssets. The constructor loads the table or starts with zeros. addScore
 * inserts a score and saves at once, and render draws the title and the table, marking the entry
 * just added.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class HighScoreScreen extends Screen {
	private final int[] scores = new int[5];
	/**
	 * Slot of the last score added, or -1 when that score did not enter the table.
	 */
	private int highlight = -1;

	public HighScoreScreen() {
		if (!loadScores()) {
			for (int i = 0; i < 5; i++) scores[i] = 0;
		}
		rightLabel = Strings.backText;
	}

	/**
	 * Inserts new score into the high score list
	 */
	public final void addScore(int score) {
		highlight = -1;
		// Starting at slot 3 makes scores[j + 1] slot 4, the last slot. Lower entries shift down
		// one place and the old last score drops off. Example: [100,80,60,40,20] plus 50 moves 40
		// into slot 4, stops at 60, and writes 50 into slot 3.
		int j = 3;
		while (j >= 0 && scores[j] < score) {
			scores[j + 1] = scores[j];
			j--;
		}
		// A score equal to or below the last entry shifts nothing and fails this test, so the
		// table stays as it was and highlight stays -1. j reaches -1 when the score beats every
		// entry, which fills slot 0.
		if (scores[j + 1] < score) {
			scores[j + 1] = score;
			highlight = j + 1;
		}
		saveScores();
	}

	private boolean loadScores() {
		byte[] data = GameAssets.loadBytes("EggHS");
		// A failed read returns false, and the constructor then zeroes all five slots, including
		// any read before the error.
		if (data == null) return false;
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		try {
			for (int i = 0; i < 5; i++) {
				scores[i] = dis.readInt();
			}
			dis.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void saveScores() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			for (int i = 0; i < 5; i++) {
				dos.writeInt(scores[i]);
			}
			GameAssets.saveBytes(baos.toByteArray(), "EggHS");
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void render(Graphics g) {
		// Centres seven small-font lines vertically; subtraction binds before the shift. Example:
		// height 320 and font height 16 give (320 - 112) >> 1 = 104.
		int y = GameCanvas.height - GameAssets.smallFont.getHeight() * 7 >> 1;
		g.drawImage(Images.background, 0, 0, 0);
		g.setColor(GameAssets.textColor);
		GameAssets.largeFont.draw(Strings.menuTexts[0][2], GameCanvas.width >> 1, y, 2, 1, g);
		y += GameAssets.largeFont.getHeight() + 5;
		for (int i = 0; i < 5; i++) {
			Font f = GameAssets.smallFont;
			if (i == highlight) {
				f = GameAssets.highlightFont;
			}
			f.draw(scores[i] + "", GameCanvas.width >> 1, y, 2, g);
			y += f.getHeight();
		}
	}

	public final void update() {
		if (keys[7]) {
			GameCanvas.menuScreen.show();
			// The key is cleared so the menu does not act on the same press.
			keys[7] = false;
		}
	}
}
