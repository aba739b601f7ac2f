package app.ui;

import java.io.IOException;

import app.ResourceLoader;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Fonts, colours, images and record stores of the game, through the shared runtime with this
 * game's id.
 */
public final class Resources {
	static BitmapFont font;
	static BitmapFont titleFont;
	/**
	 * These first values are also what cleanup restores, so the two must change together.
	 */
	static int backgroundColor = 0x000040;
	static int highlightColor = 0xFFFFFF;
	static int selectionColor = 0x800000;
	static int saveSlotCount = 5;

	public static void init() {
		// font and titleFont stay null until init runs.
		font = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF);
		titleFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xFFFF00);
	}

	/**
	 * A missing image gives null.
	 */
	public static Image loadImage(String path) {
		try {
			return ResourceLoader.loadImage(path, -26, 0);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Record 1 of the store, or null when the store or the record is missing.
	 */
	public static byte[] loadBytes(String store) {
		byte[] data = null;
		try {
			// Id -26 still gives distinct store names, such as "-26_scores".
			RecordStore rs = ResourceLoader.openRecordStore(store, false, -26, 0);
			data = rs.getRecord(1);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * Writes or overwrites record 1 of the store; failures are ignored.
	 */
	public static void saveBytes(byte[] data, String store) {
		try {
			RecordStore rs = ResourceLoader.openRecordStore(store, true, -26, 0);
			// On an empty store, addRecord gives the first record id 1. After that, setRecord
			// overwrites record 1.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public static void cleanup() {
		font = titleFont = null;
		backgroundColor = 0x000040;
		highlightColor = 0xFFFFFF;
		selectionColor = 0x800000;
		saveSlotCount = 5;
	}
}
