/*
 * Bluetooth L2CAP server. run() makes the device discoverable, then accepts clients in a loop
 * until accepting throws. Each accepted link becomes a ClientSession with its own threads and is
 * kept in clients. removeSession and closeAll close sessions, and removeSession also frees the
 * client's lobby slot through the hub.
 */
package bejt.game;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;

public final class ConnectionAcceptor implements Runnable {
    ClientHub hub;
    private L2CAPConnectionNotifier notifier = null;
    private int clientCount = 0;
    private Vector clients;

    public ConnectionAcceptor(ClientHub hub) {
        this.hub = hub;
        this.clients = new Vector();
    }

    /**
     * Only queues the packet; the session's SendThread does the actual write later.
     */
    public static void send(ClientSession s, Packet packet) {
        s.outboundQueue.addElement(packet);
    }

    public final void run() {
        try {
            LocalDevice local = LocalDevice.getLocalDevice();
            local.setDiscoverable(DiscoveryAgent.GIAC);
            // Registers the same service UUID that BtClient searches for, and asks for a transmit
            // MTU of 672.
            this.notifier = (L2CAPConnectionNotifier) Connector.open("btl2cap://localhost:1020304050d0708093a1b121d1e1f101;TransmitMTU=672");
            try {
                while (true) {
                    L2CAPConnection conn = this.notifier.acceptAndOpen();
                    // Ids start at 1 and are never reused.
                    this.clientCount++;
                    LogScreen.getInstance().log(new StringBuffer("**One client connected to me. ID=").append(this.clientCount).toString());
                    ClientSession session = new ClientSession();
                    session.start(conn, this.clientCount, this);
                    this.clients.addElement(session);
                }
            } catch (IOException e) {
                LogScreen.getInstance().log("**Server Main Listen Thread Exception");
            }
        } catch (Exception e) {
        }
    }

    public final void removeSession(ClientSession s) {
        s.disconnect();
        this.clients.removeElement(s);
        // The hub is told last, after the link is closed, so the freed slot is broadcast only to
        // the clients still in the map.
        this.hub.removeClient(s);
    }

    public final void closeAll() {
        int i = 0;
        // i stays 0 because each removal shifts the next session into position 0, so the loop ends
        // when the vector is empty.
        while (i < this.clients.size()) {
            ClientSession s = (ClientSession) this.clients.elementAt(i);
            s.disconnect();
            this.clients.removeElementAt(i);
        }
        try {
            this.notifier.close();
        } catch (IOException e) {
        }
    }
}
