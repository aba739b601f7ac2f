/*
 * Per-session sender that writes queued packets to the session's link while its state is 2,
 * yielding whenever the queue is empty. The first send failure ends the thread.
 */
package bejt.game;

final class SendThread implements Runnable {
    private ClientSession session;

    SendThread(ClientSession sess) {
        this.session = sess;
    }

    public final void run() {
        try {
            while (this.session.state == 2) {
                while (this.session.outboundQueue.size() > 0) {
                    Packet packet = (Packet) this.session.outboundQueue.firstElement();
                    PacketIO.send(this.session.connection, packet, this.session.txMtu);
                    // The packet is removed only after send returns, so a packet whose send throws
                    // stays at the head of the queue.
                    this.session.outboundQueue.removeElementAt(0);
                }
                // Yields instead of blocking, so an idle session keeps polling the queue.
                Thread.yield();
            }
        } catch (Exception e) {
            StringBuffer stringBuffer = new StringBuffer("**Session");
            System.out.println(stringBuffer.append(this.session.clientId).append("send thread fail. This may not happen :(").toString());
        }
    }
}
