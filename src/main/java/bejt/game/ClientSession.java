/*
 * Server-side state for one connected client. start() records the L2CAP link, its id and its MTUs,
 * sets state to 2 and launches two threads: a SendThread that drains outboundQueue while state is
 * 2, and a SessionReader. disconnect() sets state 0, which ends the send loop, and closes the
 * link.
 */
package bejt.game;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.L2CAPConnection;

public final class ClientSession {
    public int state = 0;
    public L2CAPConnection connection = null;
    public int clientId;
    public Vector outboundQueue;
    public int txMtu;
    public int rxMtu;
    private ConnectionAcceptor owner;

    public final void disconnect() {
        this.state = 0;
        try {
            this.connection.close();
        } catch (IOException e) {
        }
    }

    public final void start(L2CAPConnection conn, int id, ConnectionAcceptor u) {
        this.owner = u;
        this.connection = conn;
        this.clientId = id;
        this.outboundQueue = new Vector();
        this.state = 2;
        // If the MTU query throws, the failure is ignored and the MTU fields keep their old
        // values, 0 on a new session.
        try {
            this.txMtu = conn.getTransmitMTU();
            this.rxMtu = conn.getReceiveMTU();
        } catch (Exception ex) {
        }
        // outboundQueue and state are set above, before the threads that read them are started.
        new Thread(new SendThread(this)).start();
        new Thread(new SessionReader(this)).start();
    }

    static ConnectionAcceptor getOwner(ClientSession session) {
        return session.owner;
    }
}
