/*
 * Tests the host side of the multiplayer code without radios: Link is an in-memory
 * L2CAPConnection, and fake clients log in through ClientSession threads started against a fresh
 * ClientHub. Sent packets are checked by replaying their bytes through PacketIO.receive. The
 * packet types used here are 1 for login, 2 when a name is taken, 3 when the host is full, 4 for a
 * given slot, 5 for a slot's state, and 6 for a character change.
 */
package bejt.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.L2CAPConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.Emulator;

/** The rules the network jobs rest on: packet encoding, the host's login, slot broadcasts and lost links. */
public class NetworkRulesTest {
	/** One end of a link: what the host sends is kept in sent, what it receives is queued in incoming. */
	static class Link implements L2CAPConnection {
		/**
		 * Vectors are used because both the session's threads and the test thread use these lists.
		 */
		final Vector<byte[]> sent = new Vector<byte[]>();
		final Vector<byte[]> incoming = new Vector<byte[]>();
		/**
		 * It is volatile because the test sets it directly to cut a link while the receive loop
		 * runs on another thread.
		 */
		volatile boolean closed;

		/**
		 * 672 is also the size passed to PacketIO in every call here.
		 */
		public int getTransmitMTU() {
			return 672;
		}

		public int getReceiveMTU() {
			return 672;
		}

		public void send(byte[] data) {
			sent.addElement(data);
		}

		/**
		 * Polls every 5 ms; an empty queue on a closed link throws, which is how a session sees a
		 * lost link.
		 */
		public int receive(byte[] buf) throws IOException {
			while (incoming.isEmpty()) {
				if (closed) {
					throw new IOException("link ended");
				}
				Emulator.sleep(5);
			}
			byte[] data = incoming.remove(0);
			System.arraycopy(data, 0, buf, 0, data.length);
			return data.length;
		}

		public boolean ready() {
			return !incoming.isEmpty();
		}

		public void close() {
			closed = true;
		}

		/** The i-th packet sent on this link, read back as its receiver reads it. */
		Packet packet(final int i) throws IOException {
			Emulator.waitFor("packet " + i, 3000, new Emulator.Condition() {
				public boolean holds() {
					return sent.size() > i;
				}
			});
			// Replays the bytes on a new Link, so this link's queues stay untouched.
			Link wire = new Link();
			wire.incoming.add(sent.get(i));
			return PacketIO.receive(wire, 672);
		}
	}

	private ClientHub hub;
	private final Vector<ClientSession> sessions = new Vector<ClientSession>();

	@Before
	public void host() {
		// Runs before each test, so this VM is the host, named Host, in slot 0.
		LobbyScreen.setup(true, 0, "Host");
		hub = new ClientHub();
	}

	/** Ends the sessions' send and receive threads (they poll). */
	@After
	public void closeSessions() {
		for (ClientSession s : sessions) {
			s.disconnect();
		}
	}

	/** A client's link after its login with the name, as the connecting screen sends it (packet 1). */
	Link join(String name) throws IOException {
		Link link = new Link();
		ClientSession session = new ClientSession();
		sessions.add(session);
		session.start(link, 1, hub.listener);
		Packet login = new Packet(1);
		MessageCodec.writeString(name, login);
		// The login is encoded through a scratch link, and its bytes are queued as if the client
		// had sent them.
		Link wire = new Link();
		PacketIO.send(wire, login, 672);
		link.incoming.add(wire.sent.get(0));
		link.packet(0); // the answer: one login at a time
		return link;
	}

	static void waitClosed(final Link link) {
		Emulator.waitFor("link closed", 3000, new Emulator.Condition() {
			public boolean holds() {
				return link.closed;
			}
		});
	}

	@Test
	public void packetRoundTripsThroughTheLink() throws IOException {
		Packet p = new Packet(10);
		MessageCodec.writeInt(-6864, p);
		MessageCodec.writeBoolean(true, p);
		// A non-ASCII string and extreme integers check that the encoding keeps both intact.
		MessageCodec.writeString("Đức ơi", p);
		MessageCodec.writeInt(Integer.MAX_VALUE, p);
		MessageCodec.writeBoolean(false, p);
		Link link = new Link();
		PacketIO.send(link, p, 672);
		Packet back = link.packet(0);
		assertEquals(10, back.getType());
		assertEquals(-6864, MessageCodec.readInt(back));
		assertTrue(MessageCodec.readBoolean(back));
		assertEquals("Đức ơi", MessageCodec.readString(back));
		assertEquals(Integer.MAX_VALUE, MessageCodec.readInt(back));
		assertFalse(MessageCodec.readBoolean(back));
	}

	@Test
	public void takenNameAndFullHostRefusedAndTheirLinksClosed() throws IOException {
		// A name equal to the host's is refused, and slot 1 stays at value 1, the value of a free
		// slot.
		Link taken = join("Host");
		waitClosed(taken);
		assertEquals(2, taken.packet(0).getType());
		assertEquals(1, LobbyScreen.slots[1].value);
		String[] names = {"An", "Bo", "Cu"};
		// Each new name takes the next slot, from 1 to 3, and is told its number.
		for (int i = 0; i < 3; i++) {
			Packet given = join(names[i]).packet(0);
			assertEquals(4, given.getType());
			assertEquals(i + 1, MessageCodec.readInt(given));
		}
		// With all four slots taken, a fifth player is refused and the third client keeps slot 3.
		Link full = join("Di");
		waitClosed(full);
		assertEquals(3, full.packet(0).getType());
		assertEquals("Cu", LobbyScreen.slots[3].name);
	}

	@Test
	public void characterChangeBroadcastsAllSlotsToEveryClient() throws IOException {
		Link a = join("An");
		Link b = join("Bo");
		a.packet(8); // a: slot (4), four slots (5), four more when b came
		b.packet(4);
		Packet change = new Packet(6);
		// Sent from client a, this sets a's character to 3, which appears as index 3 for An.
		MessageCodec.writeInt(3, change);
		Link wire = new Link();
		PacketIO.send(wire, change, 672);
		a.incoming.add(wire.sent.get(0));
		int[] index = {0, 3, 2, -1};
		String[] name = {"Host", "An", "Bo", ""};
		for (int i = 0; i < 8; i++) {
			// The rebroadcast is packets 9 to 12 for a and 5 to 8 for b; each carries the slot
			// number, 2 for a taken slot or 1 for a free one, the character index, and the name.
			Packet slot = (i < 4 ? a : b).packet((i < 4 ? 9 : 1) + i);
			assertEquals(5, slot.getType());
			assertEquals(i % 4, MessageCodec.readInt(slot));
			assertEquals(i % 4 < 3 ? 2 : 1, MessageCodec.readInt(slot));
			assertEquals(index[i % 4], MessageCodec.readInt(slot));
			assertEquals(name[i % 4], MessageCodec.readString(slot));
		}
	}

	@Test
	public void lostLinkFreesTheSlotForEveryone() throws IOException {
		Link a = join("An");
		Link b = join("Bo");
		b.packet(4);
		int before = b.sent.size();
		// After this, receive throws, and the session drops a's slot.
		a.closed = true;
		Emulator.waitFor("slot 1 freed", 3000, new Emulator.Condition() {
			public boolean holds() {
				return LobbyScreen.slots[1].value == 1;
			}
		});
		assertEquals("", LobbyScreen.slots[1].name);
		// Index before is the first new packet of the slot broadcast, so before + 1 is slot 1, now
		// reported free.
		Packet slot1 = b.packet(before + 1);
		assertEquals(1, MessageCodec.readInt(slot1));
		assertEquals(1, MessageCodec.readInt(slot1));
	}
}
