package app;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Images, streams and record stores of the games, found by game id and group.
 */
public final class ResourceLoader {
	/** Debug output of the games. */
	public static PrintStream out = System.out;

	private ResourceLoader() {
	}

	/**
	 * A bare name such as "logo" stands for "/logo.png"; a path starting with '/' is used as it is.
	 */
	public static Image loadImage(String path, int gameId, int group) throws IOException {
		if (!path.startsWith("/")) {
			path = "/" + path + ".png";
		}
		return Image.createImage(path);
	}

	public static InputStream openResource(Class owner, String path, int gameId, int group) throws IOException {
		// The path is looked up against this class, so it needs a leading '/' to be read from the
		// archive root. A missing resource throws instead of returning null.
		InputStream is = ResourceLoader.class.getResourceAsStream(path);
		if (is == null) {
			throw new IOException("no resource " + path);
		}
		return is;
	}

	/**
	 * Each game's stores are kept apart by its id, so two games may use the same store name.
	 */
	public static RecordStore openRecordStore(String name, boolean create, int gameId, int group)
			throws RecordStoreException {
		// Game 51's store "scores" opens as "51_scores". The joined name must still fit the
		// platform's 32-character limit for store names.
		return RecordStore.openRecordStore(gameId + "_" + name, create);
	}

	/**
	 * The runtime adds no commands of its own, so no command is claimed here.
	 */
	public static boolean handleCommand(Object owner, Command command, Displayable displayable) {
		return false;
	}
}
