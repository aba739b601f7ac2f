package app.game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;

import app.Emulator;

/** Test helper: starts the egg shooter up to its main menu and reads the game's private state. */
final class Egg {
	/** URLs the game asked the platform to open, and whether it asked to be destroyed. */
	static final List<String> requests = new ArrayList<String>();
	/**
	 * Set from the emulator's thread and polled by tests.
	 */
	static volatile boolean destroyed;

	private Egg() {
	}

	/** Starts the MIDlet; the platform's link opening and exit are recorded here instead. */
	static void start() {
		Emulator.start("app.game.CMidlet");
		final MicroEmulator real = MIDletBridge.getMicroEmulator();
		// Installed only after start, so requests made during start still reach the real emulator.
		// Everything but exit and link opening is forwarded.
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public RecordStoreManager getRecordStoreManager() {
				return real.getRecordStoreManager();
			}

			public Launcher getLauncher() {
				return real.getLauncher();
			}

			public String getAppProperty(String key) {
				return real.getAppProperty(key);
			}

			public java.io.InputStream getResourceAsStream(String name) {
				return real.getResourceAsStream(name);
			}

			public void notifyDestroyed(MIDletContext context) {
				// The MIDlet is not taken down; tests only read the flag.
				destroyed = true;
			}

			public void destroyMIDletContext(MIDletContext context) {
				real.destroyMIDletContext(context);
			}

			public int checkPermission(String permission) {
				return real.checkPermission(permission);
			}

			public boolean platformRequest(String url) {
				requests.add(url);
				return false;
			}
		});
	}

	static void answerSound(boolean yes) {
		Emulator.waitFor("sound prompt", 15000, new Emulator.Condition() {
			public boolean holds() {
				// Both being null before the dialog exists would otherwise count as the prompt.
				return GameCanvas.screen == GameCanvas.dialogScreen && GameCanvas.dialogScreen != null;
			}
		});
		Emulator.press(yes ? "SOFT1" : "SOFT2");
	}

	static void waitIntro() {
		Emulator.waitFor("menu intro end", 20000, new Emulator.Condition() {
			public boolean holds() {
				return !((Boolean) get(GameCanvas.menuScreen, "introActive")).booleanValue();
			}
		});
	}

	static void waitScreen(String what, final Screen s) {
		Emulator.waitFor(what, 3000, new Emulator.Condition() {
			public boolean holds() {
				return GameCanvas.screen == s;
			}
		});
	}

	/** Starts, says YES to sound and waits until the menu takes input. */
	static void startToMenu() {
		start();
		answerSound(true);
		waitIntro();
	}

	/** Moves the menu selection to row index with UP/DOWN, then presses FIRE. */
	static void choose(int index) {
		// At most ten moves, so an index that cannot be reached still ends in SELECT on whatever
		// row is selected.
		for (int n = 0; n < 10 && selected() != index; n++) {
			Emulator.press(selected() < index ? "DOWN" : "UP");
		}
		Emulator.press("SELECT");
	}

	/** Frees every slot and stops eggs from coming, so a play test sets its own eggs. */
	static void calm() {
		freeze();
		// The play screen is taken to have eight slots.
		for (int i = 0; i < 8; i++) {
			putEgg(i, -1, 0, 0, 0, 0);
		}
		set(GameCanvas.playScreen, "spawnTimer", Integer.valueOf(-1000000));
		set(GameCanvas.playScreen, "shotFlying", Boolean.FALSE);
		// The gun is put in the middle of its range.
		gun().x = Ball.bound / 2;
		set(GameCanvas.playScreen, "aim", Integer.valueOf(1));
	}

	/** Stops the loop between frames, so a test can set up or step the play screen itself. */
	static void freeze() {
		GameCanvas.freezeUpdates();
		// Gives the loop time to finish the frame it is in before the test touches state.
		Emulator.sleep(120);
	}

	static int menuPage() {
		return ((Integer) get(GameCanvas.menuScreen, "screenId")).intValue();
	}

	static int selected() {
		return ((Integer) get(GameCanvas.menuScreen, "selectedIndex")).intValue();
	}

	static Object get(Object owner, String name) {
		try {
			Field f = field(owner, name);
			// A Class owner means a static field, read with a null instance.
			return f.get(owner instanceof Class ? null : owner);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static int getInt(Object owner, String name) {
		return ((Integer) get(owner, name)).intValue();
	}

	static void set(Object owner, String name, Object value) {
		try {
			field(owner, name).set(owner instanceof Class ? null : owner, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object owner, String name) {
		Class c = owner instanceof Class ? (Class) owner : owner.getClass();
		try {
			// Only fields declared on that exact class are found. An inherited one throws.
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}

	/** Puts slot i of the play screen at (x, y) moving (dx, dy), of the given kind (-1 free, 0 egg, 1 special, 2 tool). */
	static void putEgg(int i, int kind, int x, int y, int dx, int dy) {
		Ball b = ((Ball[]) get(GameCanvas.playScreen, "eggs"))[i];
		// Reset first, so nothing from earlier play survives under the new position and speed.
		b.reset();
		b.x = x;
		b.y = y;
		b.dx = dx;
		b.dy = dy;
		((int[]) get(GameCanvas.playScreen, "kinds"))[i] = kind;
	}

	static int kind(int i) {
		return ((int[]) get(GameCanvas.playScreen, "kinds"))[i];
	}

	static Ball egg(int i) {
		return ((Ball[]) get(GameCanvas.playScreen, "eggs"))[i];
	}

	static Ball gun() {
		return (Ball) get(GameCanvas.playScreen, "gun");
	}

	static Ball shot() {
		return (Ball) get(GameCanvas.playScreen, "shot");
	}

	static boolean shotFlying() {
		return ((Boolean) get(GameCanvas.playScreen, "shotFlying")).booleanValue();
	}

	static int score() {
		return getInt(GameCanvas.playScreen, "score");
	}
}
