package app.ui;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font in one colour. Anchor 0 is left, 1 right and 2 centred; y is the top of the first line,
 * and each '\n' starts a new line.
 */
public final class BitmapFont {
	private final Font font;
	private final int colour;

	public BitmapFont(Font font, int colour) {
		this.font = font;
		this.colour = colour;
	}

	public int lineHeight() {
		return font.getHeight();
	}

	public void drawString(String s, int x, int y, int anchor, Graphics g) {
		// Colour and font are set on every call, replacing whatever the Graphics held before.
		g.setColor(colour);
		g.setFont(font);
		// Any anchor other than 1 or 2 draws left-aligned.
		int align = anchor == 1 ? Graphics.RIGHT : anchor == 2 ? Graphics.HCENTER : Graphics.LEFT;
		int start = 0;
		int end;
		// Each '\n' moves down one line height. The text after the last '\n` is drawn even when
		// empty.
		while ((end = s.indexOf('\n', start)) >= 0) {
			g.drawString(s.substring(start, end), x, y, Graphics.TOP | align);
			y += lineHeight();
			start = end + 1;
		}
		g.drawString(s.substring(start), x, y, Graphics.TOP | align);
	}

	/**
	 * The last argument is not used.
	 */
	public void drawString(String s, int x, int y, int anchor, int n, Graphics g) {
		drawString(s, x, y, anchor, g);
	}

	/**
	 * UTF-8 is tried first, then the platform default. drawBytes decodes the same way, so a round
	 * trip on one device keeps the text.
	 */
	public byte[] toBytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	public void drawBytes(byte[] b, int x, int y, int anchor, Graphics g) {
		try {
			drawString(new String(b, "UTF-8"), x, y, anchor, g);
		} catch (UnsupportedEncodingException e) {
			drawString(new String(b), x, y, anchor, g);
		}
	}
}
