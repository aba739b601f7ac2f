/*
 * Runs two copies of the race against BlueCove's emulator: the host MIDlet in this JVM and a
 * NetPeer game in a child JVM, both pointed at an RMI server on a port chosen at start. The child
 * is driven by text commands written to its stdin, and each command is answered by one stdout line
 * that starts with "@@ ", so peer() pairs every command with the next such line. Tests run in name
 * order on shared state, each starting on the screen the previous one left. peerWait and waitFor
 * poll both games for up to 10 seconds.
 */
package bejt.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;

import javax.bluetooth.LocalDevice;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.DisplayUtil;
import app.Emulator;

/**
 * The network jobs between two copies of the race on BlueCove's emulator server (started here, in
 * this JVM): the host is this JVM's MIDlet, the joiner a second game in its own JVM (NetPeer).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkTest {
	private static Process peer;
	private static PrintWriter toPeer;
	private static BufferedReader fromPeer;

	@BeforeClass
	public static void start() throws Exception {
		// Binding port 0 lets the system choose a free port; the socket is closed again so the RMI
		// server can take it.
		ServerSocket s = new ServerSocket(0);
		String port = String.valueOf(s.getLocalPort());
		s.close();
		com.intel.bluetooth.rmi.Server.start(port);
		String[] props = {"bluecove.stack", "emulator", "bluecove.emu.rmiRegistryHost", "localhost",
				"bluecove.emu.rmiRegistryPort", port};
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.awt.headless=true", "-Duser.home=" + new File("target/peer-home").getAbsolutePath(),
				"-cp", System.getProperty("java.class.path"), "bejt.game.NetPeer");
		// Each property is set here for the host's BlueCove and inserted right after the java
		// executable, so in the child it comes before -cp and the main class.
		for (int i = 0; i < props.length; i += 2) {
			System.setProperty(props[i], props[i + 1]);
			pb.command().add(1, "-D" + props[i] + "=" + props[i + 1]);
		}
		// Only stderr goes to the log; stdout stays piped because it carries the answers.
		pb.redirectError(new File("target/netpeer.log"));
		peer = pb.start();
		// Auto-flush sends each command at once; without it the child would not see the command
		// and answer() would block.
		toPeer = new PrintWriter(new OutputStreamWriter(peer.getOutputStream(), "UTF-8"), true);
		fromPeer = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
		// The child must report ready and both games must reach screen state 4, the main menu,
		// before any test runs.
		Emulator.start("bejt.game.GameMidlet");
		assertEquals("ready", answer());
		GameMidletTest.waitState(4);
		peerWait("GameCanvas.screenState", "4");
	}

	@AfterClass
	public static void stop() {
		if (peer != null) {
			peer.destroy();
		}
	}

	private static String answer() throws Exception {
		String line;
		// Lines without the "@@ " prefix are other output and are skipped; end of stream means the
		// child exited.
		while ((line = fromPeer.readLine()) != null) {
			if (line.startsWith("@@ ")) {
				return line.substring(3);
			}
		}
		throw new AssertionError("the second game ended; see target/netpeer.log");
	}

	/**
	 * Calls must not overlap, because an answer is matched to its command only by order.
	 */
	static String peer(String command) throws Exception {
		toPeer.println(command);
		return answer();
	}

	static void peerWait(String path, String value) throws Exception {
		// At least one get is sent before the deadline is checked, and each retry is a full round
		// trip plus 30 ms.
		long end = System.currentTimeMillis() + 10000;
		String last;
		while (!(last = peer("get " + path)).equals(value)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("second game: " + path + " = " + last + ", not " + value);
			}
			Thread.sleep(30);
		}
	}

	static void waitFor(String what, Emulator.Condition c) {
		Emulator.waitFor(what, 10000, c);
	}

	/** Main-menu entry on the second game, then its name box answered with OK. */
	static void peerMenu(int index, String name) throws Exception {
		// The joiner's menu wraps over four entries, so after DOWN the index awaited is (before +
		// 1) % 4, for example 3 followed by 0.
		while (!peer("get RaceScene.mainMenuIndex").equals(String.valueOf(index))) {
			String before = peer("get RaceScene.mainMenuIndex");
			peer("press DOWN");
			peerWait("RaceScene.mainMenuIndex", String.valueOf((Integer.parseInt(before) + 1) % 4));
		}
		// The fixed pause lets the name box open before its text is set.
		peer("press SELECT");
		Thread.sleep(300);
		peer("name " + name);
		peer("press SOFT2");
	}

	/** The second game searches, lists this one and joins it. */
	static void peerJoin(String name) throws Exception {
		peerMenu(3, name);
		// State 10 is the joiner's search; the found list must hold exactly this JVM's friendly
		// name in the bracketed form the peer prints, and SELECT joins it.
		peerWait("GameCanvas.screenState", "10");
		peerWait("DeviceScanner.scanDone", "true");
		assertEquals("[" + LocalDevice.getLocalDevice().getFriendlyName() + "]", peer("get DeviceScanner.names"));
		peer("press SELECT");
	}

	static void host() throws Exception {
		// Entry 2 opens the name box; state 8 is the lobby, as n1n2 checks.
		GameMidletTest.menu(2);
		Emulator.press("SELECT");
		NameInputBox.getInstance().setString("Host");
		Emulator.press("SOFT2");
		GameMidletTest.waitState(8);
	}

	static void slotFreeOnHost(final int slot, final boolean free) {
		waitFor("slot " + slot + (free ? " free" : " taken"), new Emulator.Condition() {
			public boolean holds() {
				// A slot value of 1 marks an empty slot.
				return (LobbyScreen.slots[slot].value == 1) == free;
			}
		});
	}

	@Test
	public void n1n2_nameThenHostLobbyAndDiscoverable() throws Exception {
		GameMidletTest.menu(2);
		Emulator.press("SELECT");
		// An empty name is refused: SOFT2 leaves the name box on screen.
		NameInputBox.getInstance().setString("");
		Emulator.press("SOFT2");
		assertSame(NameInputBox.getInstance(), DisplayUtil.getDisplay(GameMidlet.instance).getCurrent());
		NameInputBox.getInstance().setString("Host");
		Emulator.press("SOFT2");
		GameMidletTest.waitState(8);
		assertSame(GameMidlet.gameCanvas, DisplayUtil.getDisplay(GameMidlet.instance).getCurrent());
		assertEquals("Host", LobbyScreen.slots[0].name);
		assertEquals(0, LobbyScreen.localSlot);
		// 0x9E8B33 is the Bluetooth general inquiry access code, so this waits until the host is
		// generally discoverable.
		waitFor("discoverable", new Emulator.Condition() {
			public boolean holds() {
				try {
					return LocalDevice.getLocalDevice().getDiscoverable() == 0x9E8B33;
				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	@Test
	public void n3n4n5_joinerFindsConnectsAndLogsIn() throws Exception {
		peerJoin("Guest");
		// The joiner reaches the lobby in slot 1; the host must show that slot taken under the
		// joiner's name, and the joiner must show both names.
		peerWait("GameCanvas.screenState", "8");
		peerWait("LobbyScreen.localSlot", "1");
		slotFreeOnHost(1, false);
		assertEquals("Guest", LobbyScreen.slots[1].name);
		peerWait("LobbyScreen.slots.0.name", "Host");
		assertEquals("Guest", peer("get LobbyScreen.slots.1.name"));
	}

	@Test
	public void n6_lobbyCharactersInStep() throws Exception {
		// Choices cross in both directions: the host's RIGHT shows on the joiner as character 1 in
		// slot 0, and the joiner's RIGHT shows as character 2 in slot 1 on both games.
		Emulator.press("RIGHT");
		peerWait("LobbyScreen.slots.0.character", "1");
		peer("press RIGHT");
		waitFor("joiner's character", new Emulator.Condition() {
			public boolean holds() {
				return LobbyScreen.slots[1].character == 2;
			}
		});
		peerWait("LobbyScreen.slots.1.character", "2");
	}

	@Test
	public void n7_hostStartsBothOnTrackOne() throws Exception {
		// SELECT in the host's lobby starts the race; the joiner must follow into state 1 and
		// phase 1, share track 1 and race as racer 1, its lobby slot.
		Emulator.press("SELECT");
		GameMidletTest.waitState(1);
		peerWait("GameCanvas.screenState", "1");
		peerWait("RaceScene.phase", "1");
		GameMidletTest.waitCountdown();
		assertEquals(1, GameMidlet.level);
		assertEquals("1", peer("get GameMidlet.level"));
		assertEquals("1", peer("get RaceScene.playerIndex"));
	}

	@Test
	public void n8_raceInStep() throws Exception {
		final int start = RaceScene.racers[1].x;
		// Once the joiner's 600 ms run has stopped (state 1) on the host, the joiner's own x must
		// equal the host's view; the host's run is then checked the same way.
		peer("hold RIGHT 600");
		waitFor("joiner's run seen", new Emulator.Condition() {
			public boolean holds() {
				return RaceScene.racers[1].x > start && RaceScene.racers[1].state == 1;
			}
		});
		peerWait("RaceScene.racers.1.x", String.valueOf(RaceScene.racers[1].x));
		final int hostStart = RaceScene.racers[0].x;
		Emulator.hold("RIGHT", 300);
		waitFor("host's run ended", new Emulator.Condition() {
			public boolean holds() {
				return RaceScene.racers[0].x > hostStart && RaceScene.racers[0].state == 1;
			}
		});
		peerWait("RaceScene.racers.0.x", String.valueOf(RaceScene.racers[0].x));
		// a boost lying under the joiner: the host picks it up for it (11), the joiner uses it (14 -> 17)
		if (!peer("get RaceScene.racers.1.heldItem").equals("-1")) {
			peer("press SELECT"); // an item picked up on the way
			peerWait("RaceScene.racers.1.heldItem", "-1");
		}
		Tileset item = RaceScene.items[0];
		// The search starts at items[0] and stops on the first item of kind 2, the boost used
		// below.
		for (int i = 0; item.kind != 2; i++) {
			item = RaceScene.items[i]; // packet 11 names the item, each side knows its kind
		}
		// The host's copy, moved under racer 1 with its cooldown cleared, is picked up for the
		// joiner, which fires it with SELECT and must show a running boost timer.
		item.x = RaceScene.racers[1].x;
		item.y = RaceScene.racers[1].y;
		item.cooldown = 0;
		peerWait("RaceScene.racers.1.heldItem", "2");
		peer("press SELECT");
		peerWait("RaceScene.racers.1.heldItem", "-1");
		assertTrue(Integer.parseInt(peer("get RaceScene.racers.1.boostTimer")) > 0);
		// the joiner's last lap ends on the host, which ranks it (19)
		RaceScene.racers[1].lap = 2; // of 3 laps
		// x is pushed on the host alone; the race must still end on the joiner, which ranks racer
		// 1 first.
		RaceScene.racers[1].x += 6480;
		peerWait("RaceScene.raceFinished", "true");
		assertEquals("1", peer("get RaceScene.rankings.0"));
	}

	@Test
	public void n9_leavingAndALostJoinerFreesItsSlot() throws Exception {
		// SOFT2 after the finish takes both games back to the main menu, then a new lobby is
		// opened and joined.
		Emulator.press("SOFT2");
		GameMidletTest.waitState(4);
		peerWait("GameCanvas.screenState", "4");
		host();
		peerJoin("Guest");
		slotFreeOnHost(1, false);
		peerWait("GameCanvas.screenState", "8");
		// The joiner's SOFT2 leaves the lobby, and the host must free slot 1.
		peer("press SOFT2");
		peerWait("GameCanvas.screenState", "4");
		slotFreeOnHost(1, true);
	}

	@Test
	public void n9b_takenNameRefused() throws Exception {
		// Joining under the host's own name ends on a dialog, with the joiner still on the main
		// menu and slot 1 empty on the host.
		peerJoin("Host");
		peerWait("GameCanvas.dialogText", "Xin đặt tên khác");
		assertEquals("4", peer("get GameCanvas.screenState"));
		assertEquals(1, LobbyScreen.slots[1].value);
		// SELECT closes the joiner's dialog and SOFT2 closes the host's lobby, so both games end
		// on the main menu.
		peer("press SELECT");
		Emulator.press("SOFT2");
		GameMidletTest.waitState(4);
	}
}
