package app.game;

import app.ResourceLoader;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Fonts, images, colours and record stores of the egg shooter.
 */
public final class GameAssets {
    static Font font, largeFont, smallFont, highlightFont;
    static Image eggWhole, eggCracked, logoImage;
    static int highlightColor, textColor, helpColor;
    static int lineCount;

    static void load() {
        largeFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM);
        smallFont = new Font(javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
        highlightFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL);
        // font and largeFont are the same object.
        font = largeFont;
        // A missing image leaves its field null.
        eggWhole = loadImage("eggwhole");
        eggCracked = loadImage("eggcrack");
        logoImage = loadImage("egglogo");
        // All text is drawn dark on the light background tile.
        highlightColor = textColor = helpColor = 0x000000;
        lineCount = 6;
    }

    /**
     * A bare name such as "logo" is loaded from "/logo.png"; a missing image gives null.
     */
    static Image loadImage(String name) {
        try {
            return ResourceLoader.loadImage("/" + name + ".png", 51, 0);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Record 1 of the store, or null if the store or record is missing.
     */
    static byte[] loadBytes(String store) {
        byte[] data = null;
        try {
            // Id 51 keeps these stores apart from other games' stores of the same name.
            RecordStore rs = ResourceLoader.openRecordStore(store, false, 51, 0);
            data = rs.getRecord(1);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Writes or overwrites record 1 of the store; failures are ignored.
     */
    static void saveBytes(byte[] data, String store) {
        try {
            RecordStore rs = ResourceLoader.openRecordStore(store, true, 51, 0);
            // On an empty store, addRecord gives the first record id 1. After that, setRecord
            // overwrites record 1.
            if (rs.getNumRecords() > 0) {
                // A null data throws inside the try, so nothing is saved.
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void cleanup() {
        // The colours and lineCount go back to 0, not to the values load sets. load must run again
        // before anything is drawn.
        font = largeFont = smallFont = highlightFont = null;
        eggWhole = eggCracked = logoImage = null;
        highlightColor = textColor = helpColor = 0;
        lineCount = 0;
    }
}
