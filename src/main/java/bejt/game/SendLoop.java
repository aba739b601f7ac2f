package bejt.game;

/**
* Luồng gửi (SendLoop). Khi client đang ở trạng thái 4, lấy lần lượt các packet trong hàng đợi và gọi PacketIO.send để gửi qua kết nối L2CAP.
*/
final class SendLoop
  implements Runnable
{
  private BtClient client;

  SendLoop(BtClient client)
  {
    this.client = client;
  }

  public final void run() {
    try {
      // Runs only while the state is 4. Leaving that state ends the thread, and any packets still
      // queued stay in the inbox.
      while (BtClient.getState(this.client) == 4) {
        while (BtClient.getInbox(this.client).size() > 0) {
          Packet packet = (Packet)BtClient.getInbox(this.client).firstElement();
          BtClient.getInbox(this.client).removeElementAt(0);
          // Any send failure ends the loop for good; the thread logs the error and exits.
          PacketIO.send(BtClient.getConnection(this.client), packet, this.client.txMtu);
        }
        Thread.yield();
      }
    } catch (Exception ex) {
      LogScreen.getInstance().log("**Client send thread fail " + ex.getMessage());
    }
  }
}
