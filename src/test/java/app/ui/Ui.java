package app.ui;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.imageio.ImageIO;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import app.Emulator;
import app.ResourceLoader;

/** Steps shared by the Color Lines tests: the game's private fields, its records, board states. */
final class Ui {
	private Ui() {
	}

	private static Field field(Object o, String name) throws Exception {
		// Statics are looked up on the Class itself. getDeclaredField sees only fields declared on
		// that exact class, not inherited ones.
		Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A field of o, or a static field when o is a Class. */
	static Object get(Object o, String name) {
		try {
			return field(o, name).get(o instanceof Class ? null : o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int num(Object o, String name) {
		return ((Integer) get(o, name)).intValue();
	}

	static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o instanceof Class ? null : o, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls a private method of o by name. */
	static Object call(Object o, String name, Object... args) {
		try {
			// Takes the first declared method with that name and argument count. Same-arity
			// overloads are not told apart.
			for (Method m : o.getClass().getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(o, args);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new IllegalArgumentException(name);
	}

	static int cell(int x, int y) {
		// The board is indexed [y][x].
		return ((int[][]) get(GameCanvas.boardScene, "board"))[y][x];
	}

	static int balls() {
		int n = 0, size = num(GameCanvas.boardScene, "boardSize");
		for (int i = 0; i < size * size; i++) {
			n += cell(i % size, i / size) > 0 ? 1 : 0;
		}
		return n;
	}

	static void waitFor(final Object o, final String name, final int value) {
		Emulator.waitFor(name + " " + value, 4000, new Emulator.Condition() {
			public boolean holds() {
				return num(o, name) == value;
			}
		});
	}

	/**
	 * Waits for the game loop to start the given number of new turns. The loop stalls while a
	 * sound is opened (MusicPlayer.play) and on a loaded machine, so key presses wait for it.
	 */
	static void settle(int turns) {
		for (int i = 0; i < turns; i++) {
			// frameStart changes once per turn. A stopped loop also ends the wait, since it never
			// advances again.
			final Object start = get(GameCanvas.instance, "frameStart");
			Emulator.waitFor("a turn of the game loop", 3000, new Emulator.Condition() {
				public boolean holds() {
					return !start.equals(get(GameCanvas.instance, "frameStart"))
							|| !((Boolean) get(GameCanvas.class, "running")).booleanValue();
				}
			});
		}
	}

	/** Presses a device button until a whole turn of the loop has seen it, then lets it go. */
	static void press(String name) {
		J2SEButton button = null;
		for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
			J2SEButton b = (J2SEButton) e.nextElement();
			// The last button with the name wins.
			button = b.getName().equals(name) ? b : button;
		}
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		// One turn before the press, three while held so a turn sees it down, three after release
		// unless the loop has stopped.
		settle(1);
		input.buttonPressed(button, (char) 0);
		settle(3);
		input.buttonReleased(button, (char) 0);
		if (((Boolean) get(GameCanvas.class, "running")).booleanValue()) {
			settle(3);
		}
	}

	/** A raw key code, as another handset sends it. */
	static void key(int code) {
		settle(1);
		display().keyPressed(code);
		settle(3);
		display().keyReleased(code);
		settle(3);
	}

	/** Moves the board's cursor with LEFT and UP, which wrap round. */
	static void cursorTo(int x, int y) {
		// At most 20 presses; unlike pick, this does not fail when the cell is not reached.
		for (int i = 0; i < 20 && num(GameCanvas.boardScene, "cursorX") != x; i++) {
			press("LEFT");
		}
		for (int i = 0; i < 20 && num(GameCanvas.boardScene, "cursorY") != y; i++) {
			press("UP");
		}
	}

	/** Moves the menu's selection to the item with the arrow keys and fires it. */
	static void pick(int item) {
		for (int i = 0; i < 8 && num(GameCanvas.menuScene, "selectedItem") != item; i++) {
			press(num(GameCanvas.menuScene, "selectedItem") < item ? "DOWN" : "UP");
		}
		if (num(GameCanvas.menuScene, "selectedItem") != item) {
			throw new AssertionError("menu item " + item + " not reached");
		}
		press("SELECT");
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void tap(int x, int y) {
		settle(1);
		display().pointerPressed(x, y);
		settle(3);
		display().pointerReleased(x, y);
		settle(3);
	}

	/** Taps a row of the menu shown. */
	static void tapRow(int row) {
		// The +5 puts the tap inside the row rather than on its edge.
		tap(60, num(GameCanvas.menuScene, "startY") + row * num(GameCanvas.menuScene, "lineHeight") + 5);
	}

	/** Screen x, y of the centre of a board cell. */
	static int[] at(int x, int y) {
		int c = num(ColorLinesBoard.class, "cellSize");
		// Cell centre is offset + x × cellSize + cellSize / 2.
		return new int[] {num(GameCanvas.boardScene, "offsetX") + x * c + c / 2,
				num(GameCanvas.boardScene, "offsetY") + y * c + c / 2};
	}

	static void tapCell(int x, int y) {
		int[] p = at(x, y);
		tap(p[0], p[1]);
	}

	static byte[] record(String name) throws Exception {
		RecordStore rs = ResourceLoader.openRecordStore(name, false, -26, 0);
		byte[] b = rs.getRecord(1);
		rs.closeRecordStore();
		return b;
	}

	static int rgb(String image, int x, int y) throws Exception {
		// Drops alpha to compare with Emulator.pixel's RGB.
		return ImageIO.read(Ui.class.getResourceAsStream(image)).getRGB(x, y) & 0xFFFFFF;
	}

	/** A 97-byte saved game: balls and preview as (x, y, colour) triples. */
	static byte[] state(int mode, int score, int[] balls, int[] next) {
		// 81 cells row-major at y × 9 + x, preview bytes from 81, score big-endian in 93..95, mode
		// in 96. For example, 998 is 0x00, 0x03, 0xE6.
		byte[] s = new byte[97];
		for (int i = 0; i < balls.length; i += 3) {
			s[balls[i + 1] * 9 + balls[i]] = (byte) balls[i + 2];
		}
		for (int i = 0; i < next.length; i++) {
			s[81 + i] = (byte) next[i];
		}
		s[93] = (byte) (score >> 16);
		s[94] = (byte) (score >> 8);
		s[95] = (byte) score;
		s[96] = (byte) mode;
		return s;
	}

	/** Every cell but the holes (x, y pairs) filled with colour (x + 2y) % 4 + 1: no line, square or region. */
	static int[] full(int... holes) {
		int[] balls = new int[243];
		for (int i = 0; i < 81; i++) {
			int x = i % 9, y = i / 9;
			balls[3 * i] = x;
			balls[3 * i + 1] = y;
			// Row 0 reads 1, 2, 3, 4, 1, ... and row 1 reads 3, 4, 1, 2, ..., so neighbours always
			// differ.
			balls[3 * i + 2] = (x + 2 * y) % 4 + 1;
			for (int h = 0; h < holes.length; h += 2) {
				if (holes[h] == x && holes[h + 1] == y) {
					balls[3 * i + 2] = 0;
				}
			}
		}
		return balls;
	}
}
