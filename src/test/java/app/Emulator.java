package app;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: starts one MIDlet in MicroEmulator's headless mode inside the test JVM (loaded by the
 * system class loader, so a test sees the game's statics), presses its keys and keeps its last frame.
 */
public final class Emulator {
	/**
	 * Written by the emulator's repaint listener and read by the test thread.
	 */
	private static volatile BufferedImage frame;
	private static Common common;

	private Emulator() {
	}

	/** Starts the MIDlet with the default 176x220 device and record stores in memory. */
	public static void start(String midletClass) {
		final NoUiDisplayComponent display = new NoUiDisplayComponent();
		final InputMethod input = new J2SEInputMethod();
		final FontManager fonts = new J2SEFontManager();
		EmulatorContext context = new EmulatorContext() {
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

			public DisplayComponent getDisplayComponent() {
				return display;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				// Resources resolve against the running MIDlet's class, so paths are the ones the
				// game itself uses.
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				// The platform never opens links; the game only sees the request refused.
				return false;
			}
		};
		display.addDisplayRepaintListener(new DisplayRepaintListener() {
			public void repaintInvoked(MutableImage image) {
				// Only the newest frame is kept. Until the first repaint it is null, and pixel
				// fails.
				frame = (BufferedImage) ((J2SEMutableImage) image).getImage();
			}
		});
		common = new Common(context);
		List<String> args = new ArrayList<String>();
		// Sharing the system class loader lets a test read and set the game's statics directly.
		args.add("--usesystemclassloader");
		// Record stores are kept in memory, so each JVM starts with none stored.
		args.add("--rms");
		args.add("memory");
		args.add(midletClass);
		common.initParams(args, new DeviceEntry("Default device", null,
				"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		common.initMIDlet(true);
	}

	/**
	 * Starts the same MIDlet again in this VM as MicroEmulator's launcher does: the running one is
	 * destroyed, then a new one is constructed and started.
	 */
	public static void restart() {
		common.initMIDlet(true);
	}

	/** Presses and releases a device button by name (UP DOWN LEFT RIGHT SELECT SOFT1 SOFT2 0-9 ...). */
	public static void press(String name) {
		hold(name, 150);
	}

	/** Holds a device button down for the given time, then lets it go and waits a little. */
	public static void hold(String name, long millis) {
		J2SEButton button = button(name);
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		input.buttonPressed(button, (char) 0);
		sleep(millis);
		input.buttonReleased(button, (char) 0);
		// The gap after release keeps two presses in a row apart.
		sleep(150);
	}

	/** Holds a device button down until the condition holds, then lets it go and waits a little. */
	public static void holdUntil(String name, String what, long timeoutMillis, Condition condition) {
		J2SEButton button = button(name);
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		input.buttonPressed(button, (char) 0);
		try {
			waitFor(what, timeoutMillis, condition);
		} finally {
			// Released even on timeout, so a stuck key cannot carry into the next test.
			input.buttonReleased(button, (char) 0);
		}
		sleep(150);
	}

	private static J2SEButton button(String name) {
		for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
			J2SEButton button = (J2SEButton) e.nextElement();
			if (button.getName().equals(name)) {
				return button;
			}
		}
		// Unknown names fail at once instead of pressing nothing.
		throw new IllegalArgumentException("no button " + name);
	}

	/** The last frame the MIDlet painted. */
	public static BufferedImage frame() {
		return frame;
	}

	/** The screen's RGB at (x, y) in the last frame. */
	public static int pixel(int x, int y) {
		// The mask drops alpha, so results compare with plain 0xRRGGBB values.
		return frame.getRGB(x, y) & 0xFFFFFF;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the condition holds, failing after the timeout. */
	public static void waitFor(String what, long timeoutMillis, Condition condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.holds()) {
			// The condition is always tried once before the clock is checked. After that it is
			// polled every 20 ms.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	public interface Condition {
		boolean holds();
	}
}
