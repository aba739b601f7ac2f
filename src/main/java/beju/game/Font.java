/*
 * Draws multi-line text in one lcdui font face and wraps words to the screen width, returning the
 * wrapped text as UTF-8 bytes that drawLines decodes and draws. Lines are stacked one face height
 * apart.
 */
package beju.game;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;

/**
 * Draws text with one lcdui font face in the current colour
 */
public final class Font {
    private final javax.microedition.lcdui.Font face;

    Font(javax.microedition.lcdui.Font face) {
        this.face = face;
    }

    /**
     * draws s with its top at y; anchor 0 left, 1 right, 2 centre; each '\n' starts a new line
     */
    public void drawString(String s, int x, int y, int anchor, Graphics g) {
        int a = (anchor == 1) ? Graphics.RIGHT : (anchor == 2) ? Graphics.HCENTER : Graphics.LEFT;
        g.setFont(face);
        int start = 0;
        int end;
        while ((end = s.indexOf('\n', start)) >= 0) {
            g.drawString(s.substring(start, end), x, y, Graphics.TOP | a);
            y += getLineHeight();
            start = end + 1;
        }
        g.drawString(s.substring(start), x, y, Graphics.TOP | a);
    }

    public void drawString(String s, int x, int y, int anchor, int n, Graphics g) {
        drawString(s, x, y, anchor, g);
    }

    /**
     * s as UTF-8, with '\n' between words where a line would run past the screen width
     */
    public byte[] wrapText(String s) {
        StringBuffer out = new StringBuffer();
        StringBuffer line = new StringBuffer();
        int start = 0;
        // The <= lets a string that is empty or ends in a space or '\n' still yield its last,
        // empty word.
        while (start <= s.length()) {
            int end = start;
            while (end < s.length() && s.charAt(end) != ' ' && s.charAt(end) != '\n') {
                end++;
            }
            String word = s.substring(start, end);
            // A word moves to a new line only when joining it would exceed GameCanvas.width, and a
            // word wider than the screen on its own is kept whole. For example, if "one two" fits
            // but "one two three" does not, the result is "one two\nthree".
            if (line.length() > 0 && face.stringWidth(line.toString() + ' ' + word) > GameCanvas.width) {
                out.append(line).append('\n');
                line.setLength(0);
            } else if (line.length() > 0) {
                // Empty words from runs of spaces still add a space, so "a  b" keeps both spaces
                // while it fits.
                line.append(' ');
            }
            line.append(word);
            // An explicit '\n' ends the line even when more would fit.
            if (end < s.length() && s.charAt(end) == '\n') {
                out.append(line).append('\n');
                line.setLength(0);
            }
            start = end + 1;
        }
        out.append(line);
        try {
            return out.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return out.toString().getBytes();
        }
    }

    /**
     * draws UTF-8 text as drawString does
     */
    public void drawLines(byte[] data, int x, int y, int anchor, Graphics g) {
        String s;
        try {
            s = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            s = new String(data);
        }
        drawString(s, x, y, anchor, g);
    }

    public int getLineHeight() {
        return face.getHeight();
    }

    public int stringWidth(String s) {
        return face.stringWidth(s);
    }
}
