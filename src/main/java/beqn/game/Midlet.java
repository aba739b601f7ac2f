package beqn.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import app.BaseMidlet;
import app.DisplayUtil;
import app.ResourceLoader;

/**
 * The platformer's MIDlet: makes the canvas (which starts the game loop) and shows it; keeps the
 * settings records, the text drawing and the sound effects.
 */
public class Midlet extends BaseMidlet {

    static Midlet instance;

    /** The six effects, filled by GameCanvas; null when audio failed. */
    static Player[] players;

    /** Effect asked for this tick (0, 1, 2, 4, 5); -1 for none. */
    static int sound = -1;

    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public Midlet() {
        // The same -27, 0 pair goes to every record store open below.
        super(-27, 0);
        instance = this;
        // startApp shows GameCanvas.instance, so the canvas has to be built here, before the
        // MIDlet is started.
        new GameCanvas();
    }

    protected void startApp() {
        DisplayUtil.getDisplay(this).setCurrent(GameCanvas.instance);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.ready = false;
    }

    // Plays the effect asked for this tick, once, when sound is on.
    static void playSound() {
        if (sound >= 0 && GameCanvas.soundEnabled && players != null) {
            try {
                players[sound].start();
            } catch (Exception e) {
            }
        }
        // Cleared even when nothing played, so an ask never carries over to a later tick.
        sound = -1;
    }

    // Record 1 of the store, or null when there is none.
    static byte[] load(String name) {
        try {
            RecordStore store = ResourceLoader.openRecordStore(name, false, -27, 0);
            try {
                // Only one record is kept. The first record added to a store gets id 1, which save
                // overwrites from then on.
                return store.getNumRecords() > 0 ? store.getRecord(1) : null;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // A store that does not exist (opened without create) and a failed read both give
            // null, the same as an empty store.
            return null;
        }
    }

    static void save(String name, byte[] data) {
        try {
            RecordStore store = ResourceLoader.openRecordStore(name, true, -27, 0);
            // The first save adds record 1; later saves overwrite it. A failed save is dropped,
            // leaving the old value.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    static void save3D(boolean on) {
        save("3D", new byte[] {(byte) (on ? 1 : 0)});
    }

    // White text; align 0 is TOP|LEFT at (x, y), 2 is TOP|HCENTER.
    static void drawText(Graphics g, String s, int x, int y, int align) {
        g.setFont(font);
        g.setColor(0xffffff);
        g.drawString(s, x, y, align == 2 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
    }

    // Breaks the text at spaces into lines no wider than width pixels (a longer word stands alone).
    static String[] wrap(String text, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            // The width is only tested once the line holds a word, so a word wider than width
            // becomes its own line instead of following an empty one.
            if (line.length() > 0 && font.stringWidth(joined) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            // Skips the space. When no space was left, end is text.length() and the loop ends.
            start = end + 1;
        }
        // Empty or all-space text gives no lines.
        if (line.length() > 0) {
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    void quit() {
        GameCanvas.ready = false;
        closePlayers();
        notifyDestroyed();
    }

    // Reached when a help picture fails to load; nothing is asked of it.
    void onLoadError() {
    }

    /** Closes every sound effect player made so far. */
    static void closePlayers() {
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    players[i].close();
                }
            }
        }
    }

    /** Closes the effects and puts every static back to its first value. */
    public static void cleanup() {
        closePlayers();
        // Dropping the array makes a later closePlayers do nothing.
        players = null;
        sound = -1;
        instance = null;
    }
}
