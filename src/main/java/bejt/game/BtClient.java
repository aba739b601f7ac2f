/*
 * Bluetooth L2CAP client that finds a game server and exchanges packets with it. startSearch()
 * runs device inquiry on a DiscoveryTask thread, and deviceDiscovered() collects each found
 * RemoteDevice into devices. connectDevice(index) then searches that device for the game service.
 * servicesDiscovered() keeps the first record whose URL uses btl2cap. serviceSearchCompleted()
 * then starts run() on a new thread. run() opens the link, starts a SendLoop and hands every
 * received packet to PacketHandler.dispatch until state leaves 4. state is shared by these threads
 * and only moves forward through 1, 2, 3 and 4 until reset() puts it back to 0.
 */
package bejt.game;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

public final class BtClient implements Runnable, DiscoveryListener {
    /**
     * Found devices in discovery order; connectDevice picks one of them by its position in this
     * vector.
     */
    private final Vector devices = new Vector();
    private final PacketHandler handler;
    private DiscoveryAgent agent;
    private Vector inbox;
    private L2CAPConnection l2capConn = null;
    /**
     * 0 is idle or reset, 1 is set by setSearching, 2 means inquiry completed, 3 means service
     * search is running and 4 means connected. enqueue and the receive loop both require 4.
     */
    private int state = 0;
    /**
     * Stays null until run() builds it from serviceRecord, and is reused on later runs.
     */
    private String connUrl;
    private ServiceRecord serviceRecord;
    private boolean serviceFound = false;
    public int txMtu;
    private int rxMtu;

    public BtClient(PacketHandler packetHandler) {
        this.handler = packetHandler;
    }

    public final void startSearch() {
        new Thread(new DiscoveryTask(this)).start();
    }

    public final void connectDevice(int index) {
        // Cleared first so a record found on an earlier device cannot make serviceSearchCompleted
        // connect to the wrong one.
        this.serviceFound = false;
        this.state = 3;
        try {
            RemoteDevice device = (RemoteDevice) this.devices.elementAt(index);
            if (device == null) {
                System.out.println("**No remote device!");
                return;
            }
            // 0x0100 is the standard L2CAP protocol UUID; the second UUID is the same one
            // ConnectionAcceptor puts in its server URL, so only the game service matches.
            UUID[] uuidSet = {new UUID(256L), new UUID("1020304050d0708093a1b121d1e1f101", false)};
            try {
                this.agent.searchServices(null, uuidSet, device, this);
            } catch (BluetoothStateException e) {
                System.out.println(new StringBuffer("**Exception (b6): ").append(e).toString());
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("**Exception (b7): ").append(e).toString());
        }
    }

    public final void run() {
        try {
            if (this.connUrl == null) {
                if (this.serviceRecord == null) {
                    System.out.println("**No record!");
                    return;
                }
                // The URL is built again here with authentication requested, while
                // servicesDiscovered only used its own unauthenticated URL to check the protocol.
                this.connUrl = this.serviceRecord.getConnectionURL(ServiceRecord.AUTHENTICATE_NOENCRYPT, false);
            }
            // 58 is ':' in ASCII, so the text before it is the scheme, for example "btl2cap".
            int colon = this.connUrl.indexOf(58);
            String protocol = this.connUrl.substring(0, colon);
            if (!protocol.equals("btl2cap")) {
                System.out.println(new StringBuffer("**Wrong protocol: ").append(protocol).toString());
                return;
            }
            this.l2capConn = (L2CAPConnection) Connector.open(this.connUrl);
            this.txMtu = this.l2capConn.getTransmitMTU();
            this.rxMtu = this.l2capConn.getReceiveMTU();
            // A new queue on each connect drops packets left from an earlier link; enqueue would
            // throw before this line because state was not yet 4.
            this.inbox = new Vector();
            this.state = 4;
            System.out.println("CLIENT CONNECT SUCCESS");
            ConnectScreen.connected = true;
            new Thread(new SendLoop(this)).start();
        } catch (Exception e) {
            System.out.println("**client init exception");
            // Failure here leaves state below 4, so the receive loop below is skipped and the code
            // goes straight on to set screenState.
            closeConnection();
        }
        try {
            // receive() waits for the next packet and throws once the link has ended (ready() never does on
            // the emulated stack); reset() closes the link to end the wait.
            while (this.state == 4) {
                if (this.l2capConn != null) {
                    Packet packet = PacketIO.receive(this.l2capConn, this.rxMtu);
                    // An exception from a handler is only logged, so one bad packet does not end
                    // the receive loop.
                    try {
                        this.handler.dispatch(packet);
                    } catch (Exception e) {
                        LogScreen.getInstance().log(new StringBuffer("**Exception in listener ").append(e.getMessage()).toString());
                    }
                }
            }
        } catch (Exception e) {
            LogScreen.getInstance().log(new StringBuffer("**Client rcv thread fail").append(e.getMessage()).toString());
        } finally {
            closeConnection();
        }
        // Reached after every path through run(), whether the link ended normally or failed.
        GameCanvas.screenState = 4;
    }

    public final void deviceDiscovered(RemoteDevice rd, DeviceClass cod) {
        try {
            // The device is added before its name is read, because getFriendlyName may contact the
            // remote device and can throw.
            this.devices.addElement(rd);
            String friendlyName = rd.getFriendlyName(false);
            DeviceScanner.addDevice(friendlyName);
        } catch (Exception e) {
        }
    }

    public final void inquiryCompleted(int discType) {
        this.state = 2;
        DeviceScanner.scanDone = true;
    }

    public final void serviceSearchCompleted(int transID, int respCode) {
        if (this.serviceFound) {
            // Starts the connect thread only when servicesDiscovered kept an L2CAP record;
            // otherwise nothing happens and state stays 3.
            new Thread(this).start();
        }
    }

    public final void servicesDiscovered(int transID, ServiceRecord[] records) {
        // Once a record is taken, any later batches from the same search are ignored.
        if (!this.serviceFound) {
            for (int i = 0; i < records.length; i++) {
                try {
                    int[] attrIDs = records[i].getAttributeIDs();
                    for (int j = 0; j < attrIDs.length; j++) {
                        System.out.println(new StringBuffer(" ").append(attrIDs[j]).toString());
                    }
                    String url = records[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
                    int index = url.indexOf(58);
                    String protocol = url.substring(0, index);
                    if (protocol.equals("btl2cap")) {
                        this.serviceRecord = records[i];
                        this.serviceFound = true;
                        return;
                    }
                } catch (Exception e) {
                    System.out.println(new StringBuffer("**Exception (b5): ").append(e).toString());
                }
            }
        }
    }

    public final void enqueue(Packet packet) {
        // Only allowed while connected, which also guarantees inbox has been created.
        if (this.state != 4) {
            throw new IllegalStateException("**start Server before send data");
        }
        // Once the queue holds four or more packets, it is emptied before the new packet is added,
        // so it never holds more than four. For example, with four queued, only the new packet
        // remains.
        if (this.inbox.size() > 3) {
            this.inbox.removeAllElements();
        }
        this.inbox.addElement(packet);
    }

    /**
     * Setting state 0 before closing makes the receive loop stop once the blocked receive throws
     * on the closed link.
     */
    public final void reset() {
        this.state = 0;
        closeConnection();
    }

    /**
     * Synchronized and nulls the field after closing, so the reset() path and the receive thread's
     * finally block cannot both close the same link.
     */
    private synchronized void closeConnection() {
        if (this.l2capConn != null) {
            try {
                this.l2capConn.close();
            } catch (IOException e) {
            }
            this.l2capConn = null;
        }
    }

    // Accessors used by the discovery and send threads.
    static void setSearching(BtClient client, int unused) {
        client.state = 1;
    }

    static void setAgent(BtClient client, DiscoveryAgent agent) {
        client.agent = agent;
    }

    static DiscoveryAgent getAgent(BtClient client) {
        return client.agent;
    }

    static int getState(BtClient client) {
        return client.state;
    }

    static Vector getInbox(BtClient client) {
        return client.inbox;
    }

    static L2CAPConnection getConnection(BtClient client) {
        return client.l2capConn;
    }
}
