package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The Display of a MIDlet, or a small holder of it for games that keep one.
 */
public final class DisplayUtil {
	private final Display display;

	private DisplayUtil(Display display) {
		this.display = display;
	}

	/**
	 * Returns the platform's Display for this MIDlet directly, with no holder around it.
	 */
	public static Display getDisplay(MIDlet midlet) {
		return Display.getDisplay(midlet);
	}

	/**
	 * Each call makes a new holder around the same Display.
	 */
	public static DisplayUtil getInstance(MIDlet midlet) {
		return new DisplayUtil(getDisplay(midlet));
	}

	public void setCurrent(Displayable displayable) {
		display.setCurrent(displayable);
	}

	public void vibrate(int duration) {
		display.vibrate(duration);
	}
}
