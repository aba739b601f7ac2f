package beju.game;

import app.ResourceLoader;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Fonts, images, colours and stored records of the game
 */
public final class Resources {
    /**
     * menu, title, small and highlight fonts
     */
    public static Font font, largeFont, smallFont, highlightFont;

    /**
     * shared images
     */
    public static Image background, glow, pointer, finishedImage;

    /**
     * colours of the menu items, help text and high-score title
     */
    public static final int highlight = 0xFFFF00, textColor = 0xFFFFFF, titleColor = 0xFFCC00;

    private Resources() {
    }

    /**
     * creates the fonts and loads the images; width and height are already set
     */
    public static void load() {
        // The fonts are set before any image loads; each image below may be null if its file
        // cannot be read.
        font = new Font(javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
                javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM));
        largeFont = new Font(javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
                javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_LARGE));
        smallFont = new Font(javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
                javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL));
        highlightFont = new Font(javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
                javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL));

        background = loadImage("background");
        glow = loadImage("glow");
        pointer = loadImage("pointer");
        finishedImage = loadImage("finished");
    }

    /**
     * loads /name.png, or gives null when it cannot be read
     */
    public static Image loadImage(String name) {
        try {
            return ResourceLoader.loadImage("/" + name + ".png", 54, 0);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * record 1 of the named store, or null when there is none
     */
    public static byte[] loadBytes(String name) {
        RecordStore rs = null;
        try {
            // false: a store that does not exist throws here and ends as null instead of being
            // created.
            rs = ResourceLoader.openRecordStore(name, false, 54, 0);
            // An empty store also gives null, and so does any read error, which is swallowed.
            if (rs.getNumRecords() == 0) {
                return null;
            }
            // Record IDs in a RecordStore start at 1, so the first record ever added has ID 1.
            return rs.getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            // Closed in finally so the store is released on every return and on error.
            close(rs);
        }
    }

    /**
     * writes data as record 1 of the named store
     */
    public static void saveBytes(byte[] data, String name) {
        RecordStore rs = null;
        try {
            // true creates the store on the first save.
            rs = ResourceLoader.openRecordStore(name, true, 54, 0);
            // The first save adds record 1 and later saves overwrite it, so this code only ever
            // keeps one record per store.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            // A failed save is only printed; the caller gets no sign of it.
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    /**
     * Skips a null store left by a failed open, and ignores errors on close.
     */
    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public static void cleanup() {
        // Everything cleared here is set again by load().
        font = largeFont = smallFont = highlightFont = null;
        background = glow = pointer = finishedImage = null;
    }
}
