/*
 * Draws text in a system-face platform font, one line per '\n'-separated piece, with each line's
 * top one font height below the last. It also converts strings to and from UTF-8 bytes, falling
 * back to the platform's default encoding when UTF-8 is not supported.
 */
package app.game;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;

/**
 * Text drawer over a platform font. Lines are split at '\n'; align 0 is left, 1 right, 2 centred.
 */
final class Font {
    private final javax.microedition.lcdui.Font font;

    Font(int style, int size) {
        font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, style, size);
    }

    int getHeight() {
        return font.getHeight();
    }

    void draw(String s, int x, int y, int align, Graphics g) {
        int anchor = Graphics.TOP | (align == 1 ? Graphics.RIGHT : align == 2 ? Graphics.HCENTER : Graphics.LEFT);
        g.setFont(font);
        int start = 0;
        int end;
        // For "ab\ncd" drawn at y 10 with a font height of 12, "ab" is drawn at 10 and "cd" at 22;
        // a trailing '\n' leaves an empty last line.
        while ((end = s.indexOf('\n', start)) >= 0) {
            g.drawString(s.substring(start, end), x, y, anchor);
            y += font.getHeight();
            start = end + 1;
        }
        g.drawString(s.substring(start), x, y, anchor);
    }

    void draw(String s, int x, int y, int align, int n, Graphics g) {
        draw(s, x, y, align, g);
    }

    byte[] encode(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    void draw(byte[] b, int x, int y, int align, Graphics g) {
        try {
            draw(new String(b, "UTF-8"), x, y, align, g);
        } catch (UnsupportedEncodingException e) {
            draw(new String(b), x, y, align, g);
        }
    }
}
