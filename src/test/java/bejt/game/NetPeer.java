package bejt.game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import app.Emulator;

/**
 * The second phone for NetworkTest: the race's MIDlet headless in its own JVM (one MIDlet per JVM),
 * on the same BlueCove emulator server, driven by lines on standard input:
 * "press KEY", "hold KEY MS", "name TEXT" (the text box's text), "get Class.field[.index|.field]...".
 * Each answer is one line starting with "@@ " (the game prints to the same stream).
 */
public final class NetPeer {
	public static void main(String[] args) throws Exception {
		Emulator.start("bejt.game.GameMidlet");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// Tells the driving side the MIDlet is started and commands may follow.
		System.out.println("@@ ready");
		String line;
		while ((line = in.readLine()) != null) {
			// Split once so "name" text keeps its spaces.
			String[] w = line.split(" ", 2);
			String answer = "ok";
			try {
				if (w[0].equals("press")) {
					Emulator.press(w[1]);
				} else if (w[0].equals("hold")) {
					String[] a = w[1].split(" ");
					Emulator.hold(a[0], Long.parseLong(a[1]));
				} else if (w[0].equals("name")) {
					NameInputBox.getInstance().setString(w[1]);
				} else if (w[0].equals("get")) {
					answer = String.valueOf(get(w[1]));
				}
			} catch (Throwable t) {
				// Any failure still gives exactly one answer line, so the driver keeps in step.
				answer = "error " + t;
			}
			System.out.println("@@ " + answer);
		}
		// Closing standard input ends this JVM.
		System.exit(0);
	}

	/** Follows a path such as "LobbyScreen.slots.1.name" from a bejt.game class's static field. */
	static Object get(String path) throws Exception {
		String[] parts = path.split("\\.");
		Class<?> type = Class.forName("bejt.game." + parts[0]);
		Object value = null;
		for (int i = 1; i < parts.length; i++) {
			// A part starting with a digit indexes an array. Any other part is a field of the
			// current value, or a static of the named class while the value is null.
			if (Character.isDigit(parts[i].charAt(0))) {
				value = Array.get(value, Integer.parseInt(parts[i]));
			} else {
				Field f = (value == null ? type : value.getClass()).getDeclaredField(parts[i]);
				f.setAccessible(true);
				value = f.get(value);
			}
		}
		return value;
	}
}
