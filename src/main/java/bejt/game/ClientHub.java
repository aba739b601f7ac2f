/*
 * Server-side lobby and race hub for connected clients. sessions maps each accepted ClientSession
 * to an ObjectState holding its lobby slot and ready flag. handleMessage() acts on client packets
 * by type: 1 login, 6 character choice, 8 ready, 10 racer state and 14 item use. It updates the
 * static LobbyScreen.slots and RaceScene.racers tables and answers through broadcasts. Every send
 * only queues the packet on a session's outbound queue through ConnectionAcceptor.send. In
 * LobbyScreen.slots, value 1 marks a free slot and 2 a taken one.
 */
package bejt.game;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ClientHub {
    /**
     * Only logged-in sessions are keys; a client turned away at login is never added.
     */
    public Hashtable sessions = new Hashtable();
    /**
     * Built with this hub so removeSession can call back into removeClient.
     */
    ConnectionAcceptor listener;

    public ClientHub() {
        this.listener = new ConnectionAcceptor(this);
    }

    /**
     * Frees the slot the same way login expects to find one free: value 1, character -1 and an
     * empty name. It then tells the remaining clients. Sessions that never logged in are ignored.
     */
    public final void removeClient(ClientSession sess) {
        if (this.sessions.containsKey(sess)) {
            int index = ((ObjectState) this.sessions.get(sess)).slot;
            LobbyScreen.slots[index].value = 1;
            LobbyScreen.slots[index].character = -1;
            LobbyScreen.slots[index].name = "";
            this.sessions.remove(sess);
            broadcastSlots();
        }
    }

    public final void handleMessage(ClientSession sess, Packet packet) {
        int type = packet.getType();
        switch (type) {
            case 1:
                String username = MessageCodec.readString(packet);
                System.out.println(new StringBuffer("client login username=").append(username).toString());
                // dup walks the four slots looking for the same name; only after all four differ
                // does the code move on to pick a slot.
                int dup = 0;
                while (true) {
                    if (dup >= 4) {
                        // take the first free lobby slot
                        int slot = -1;
                        for (int i = 0; i < 4; i++) {
                            if (LobbyScreen.slots[i].value == 1) {
                                slot = i;
                                break;
                            }
                        }
                        // No free slot: reply type 3, which the client handles by resetting its
                        // link, then drop this session.
                        if (slot == -1) {
                            ConnectionAcceptor.send(sess, new Packet(3));
                            startDisconnect(sess);
                            break;
                        } else {
                            // The character defaults to the slot number. For example, with slots 0
                            // and 1 taken and 2 free, the new client gets slot 2 and character 2,
                            // and the type 4 reply carries 2.
                            ObjectState state = new ObjectState(this, null);
                            state.slot = slot;
                            this.sessions.put(sess, state);
                            LobbyScreen.slots[slot].character = slot;
                            LobbyScreen.slots[slot].value = 2;
                            LobbyScreen.slots[slot].name = username;
                            Packet reply = new Packet(4);
                            MessageCodec.writeInt(slot, reply);
                            ConnectionAcceptor.send(sess, reply);
                            // Broadcast after the session is put in the map, so the new client
                            // also receives the full slot list.
                            broadcastSlots();
                            System.out.println(new StringBuffer("ONE CLIENT ACCEPT name=").append(username).append(" slot=").append(slot).toString());
                            break;
                        }
                    } else if (username.equals(LobbyScreen.slots[dup].name)) {
                        // Name already used in some slot: reply type 2, and the client resets its
                        // link.
                        ConnectionAcceptor.send(sess, new Packet(2));
                        startDisconnect(sess);
                        break;
                    } else {
                        dup++;
                    }
                }
                return;
            case 6:
                if (this.sessions.containsKey(sess)) {
                    int slotIndex = ((ObjectState) this.sessions.get(sess)).slot;
                    int newIndex = MessageCodec.readInt(packet);
                    // Only character numbers 0 to 3 are accepted; other values are ignored with no
                    // reply.
                    if (newIndex >= 0 && newIndex <= 3) {
                        LobbyScreen.slots[slotIndex].character = newIndex;
                        broadcastSlots();
                        return;
                    }
                    return;
                }
                return;
            case 8:
                if (this.sessions.containsKey(sess)) {
                    ((ObjectState) this.sessions.get(sess)).ready = true;
                    // Every ready mark rechecks all sessions, so the last client to become ready
                    // starts the race.
                    maybeStart();
                    return;
                }
                return;
            case 10:
                int index = MessageCodec.readInt(packet);
                // The racer index comes from the client, so it is range-checked before any array
                // access.
                if (index < 0 || index >= RaceScene.racers.length) {
                    return;
                }
                // Fields are read in the same order sendPlayer writes them.
                RaceScene.racers[index].state = MessageCodec.readInt(packet);
                RaceScene.racers[index].dir = MessageCodec.readInt(packet);
                RaceScene.racers[index].x = MessageCodec.readInt(packet);
                RaceScene.racers[index].y = MessageCodec.readInt(packet);
                RaceScene.racers[index].velX = MessageCodec.readInt(packet);
                RaceScene.racers[index].velY = MessageCodec.readInt(packet);
                RaceScene.racers[index].totalMove = MessageCodec.readInt(packet);
                RaceScene.racers[index].animTick = MessageCodec.readInt(packet);
                RaceScene.racers[index].canMove = MessageCodec.readBoolean(packet);
                boolean canMove = RaceScene.racers[index].canMove;
                // The sender is skipped because it already holds this state.
                broadcastPlayerExcept(index, sess, canMove);
                return;
            case 14: {
                int racer = MessageCodec.readInt(packet);
                if (racer < 0 || racer >= RaceScene.racers.length) {
                    return;
                }
                // heldItem 0 drops a bomb behind the racer: x - dir*8 with velX -dir*4. For
                // example, dir 1 at x 100 gives a bomb at x 92 and y-10 moving at -4.
                if (RaceScene.racers[racer].heldItem == 0) {
                    int x = RaceScene.racers[racer].x - (RaceScene.racers[racer].dir << 3);
                    int y = RaceScene.racers[racer].y - 10;
                    int velX = -(RaceScene.racers[racer].dir << 2);
                    int bombSlot = RaceScene.spawnBomb(x, y, velX, 0);
                    // A negative result means no free bomb slot, so nothing is broadcast.
                    if (bombSlot >= 0) {
                        GameMidlet.serverLink.broadcastBomb(racer, bombSlot, x, y, velX, 0);
                    }
                } else if (RaceScene.racers[racer].heldItem == 1) {
                    int x = RaceScene.racers[racer].x + (RaceScene.racers[racer].dir << 4);
                    int y = RaceScene.racers[racer].y - 10;
                    int velX = RaceScene.racers[racer].dir << 4;
                    int bulletSlot = RaceScene.spawnBullet(x, y, velX);
                    if (bulletSlot >= 0) {
                        GameMidlet.serverLink.broadcastBullet(racer, bulletSlot, x, y, velX);
                    }
                } else if (RaceScene.racers[racer].heldItem == 2) {
                    RaceScene.racers[racer].boostTimer = 50;
                    GameMidlet.serverLink.broadcastBoost(racer);
                }
                // The item is cleared in every branch, even when no bomb or bullet slot was free.
                RaceScene.racers[racer].heldItem = -1;
                return;
            }
            default:
                return;
        }
    }

    private void broadcastPlayerExcept(int pid, ClientSession except, boolean canMove) {
        Enumeration e = this.sessions.keys();
        while (e.hasMoreElements()) {
            ClientSession other = (ClientSession) e.nextElement();
            if (!other.equals(except)) {
                sendPlayer(other, pid, canMove);
            }
        }
    }

    /**
     * Stops at the first session not ready. With no sessions at all, allDone stays true and the
     * race starts at once.
     */
    public final void maybeStart() {
        boolean allDone = true;
        Enumeration e = this.sessions.keys();
        while (true) {
            if (!e.hasMoreElements()) {
                break;
            } else if (!((ObjectState) this.sessions.get(e.nextElement())).ready) {
                allDone = false;
                break;
            }
        }
        if (allDone) {
            Enumeration clients = this.sessions.keys();
            while (clients.hasMoreElements()) {
                ClientSession sess = (ClientSession) clients.nextElement();
                // Type 9 makes each client set RaceScene phase 0, which the lines below mirror
                // locally.
                ConnectionAcceptor.send(sess, new Packet(9));
            }
            RaceScene.phase = 0;
            RaceScene.phaseTimer = 0;
        }
    }

    public final void broadcastPlayer(int pid, boolean canMove) {
        Enumeration e = this.sessions.keys();
        while (e.hasMoreElements()) {
            sendPlayer((ClientSession) e.nextElement(), pid, canMove);
        }
    }

    /**
     * The canMove argument is sent in place of the racer's stored flag.
     */
    private void sendPlayer(ClientSession sess, int pid, boolean canMove) {
        Packet packet = new Packet(10);
        MessageCodec.writeInt(pid, packet);
        MessageCodec.writeInt(RaceScene.racers[pid].state, packet);
        MessageCodec.writeInt(RaceScene.racers[pid].dir, packet);
        MessageCodec.writeInt(RaceScene.racers[pid].x, packet);
        MessageCodec.writeInt(RaceScene.racers[pid].y, packet);
        MessageCodec.writeInt(RaceScene.racers[pid].velX, packet);
        MessageCodec.writeInt(RaceScene.racers[pid].velY, packet);
        MessageCodec.writeInt(RaceScene.racers[pid].totalMove, packet);
        MessageCodec.writeInt(RaceScene.racers[pid].animTick, packet);
        MessageCodec.writeBoolean(canMove, packet);
        ConnectionAcceptor.send(sess, packet);
    }

    /**
     * Sends one type 5 packet per slot, so each client gets four packets. Each carries the slot
     * index, value, character and name, in the order PacketHandler case 5 reads them.
     */
    public final void broadcastSlots() {
        Enumeration e = this.sessions.keys();
        while (e.hasMoreElements()) {
            ClientSession sess = (ClientSession) e.nextElement();
            for (int i = 0; i < 4; i++) {
                Packet packet = new Packet(5);
                MessageCodec.writeInt(i, packet);
                MessageCodec.writeInt(LobbyScreen.slots[i].value, packet);
                MessageCodec.writeInt(LobbyScreen.slots[i].character, packet);
                MessageCodec.writeString(LobbyScreen.slots[i].name, packet);
                ConnectionAcceptor.send(sess, packet);
            }
        }
    }

    /**
     * Type 7 makes each client start its race thread.
     */
    public final void sendReady() {
        Enumeration e = this.sessions.keys();
        while (e.hasMoreElements()) {
            ConnectionAcceptor.send((ClientSession) e.nextElement(), new Packet(7));
        }
    }

    private void startDisconnect(ClientSession sess) {
        // Runs on its own thread through SessionStarter, so handleMessage returns without waiting
        // for it.
        new Thread(new SessionStarter(this, sess)).start();
    }

    public final void broadcastBomb(int rid, int slot, int x, int y, int velX, int velY) {
        Packet packet = new Packet(12);
        MessageCodec.writeInt(rid, packet);
        MessageCodec.writeInt(slot, packet);
        MessageCodec.writeInt(x, packet);
        MessageCodec.writeInt(y, packet);
        MessageCodec.writeInt(velX, packet);
        // the vertical velocity is always sent as 0
        MessageCodec.writeInt(0, packet);
        Enumeration e = this.sessions.keys();
        while (e.hasMoreElements()) {
            // The same Packet instance is queued on every session.
            ConnectionAcceptor.send((ClientSession) e.nextElement(), packet);
        }
    }

    public final void broadcastBullet(int rid, int slot, int x, int y, int velX) {
        // Unlike the bomb packet, no vertical velocity is sent; the client passes these four
        // values straight to launchBullet.
        Packet packet = new Packet(15);
        MessageCodec.writeInt(rid, packet);
        MessageCodec.writeInt(slot, packet);
        MessageCodec.writeInt(x, packet);
        MessageCodec.writeInt(y, packet);
        MessageCodec.writeInt(velX, packet);
        Enumeration e = this.sessions.keys();
        while (e.hasMoreElements()) {
            ConnectionAcceptor.send((ClientSession) e.nextElement(), packet);
        }
    }

    public final void broadcastBoost(int rid) {
        Packet packet = new Packet(17);
        MessageCodec.writeInt(rid, packet);
        Enumeration e = this.sessions.keys();
        while (e.hasMoreElements()) {
            ConnectionAcceptor.send((ClientSession) e.nextElement(), packet);
        }
    }

    public final void broadcastGoal(int rid, int rank) {
        // Clients store rid at rankings[rank].
        Packet packet = new Packet(19);
        MessageCodec.writeInt(rid, packet);
        MessageCodec.writeInt(rank, packet);
        Enumeration e = this.sessions.keys();
        while (e.hasMoreElements()) {
            ConnectionAcceptor.send((ClientSession) e.nextElement(), packet);
        }
    }
}
