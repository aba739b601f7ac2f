package bejt.game;

import java.io.IOException;

/**
* Luồng nhận của máy chủ cho một khách: chuyển từng gói cho ClientHub; khi mất kết nối thì bỏ phiên.
*/
final class SessionReader
  implements Runnable
{
  private ClientSession session;

  SessionReader(ClientSession s)
  {
    this.session = s;
  }

  /**
   * runs until state leaves 2 or the link ends.
   */
  public final void run()
  {
    ClientSession s = this.session;
    try {
      // receive() waits for the next packet and throws once the link has ended (ready() never does on
      // the emulated stack).
      while (s.state == 2) {
        Packet p = PacketIO.receive(s.connection, s.rxMtu);
        // a failure while handling one packet is only logged and the loop reads on, so only an
        // IOException from receive() ends this thread.
        try {
          ClientSession.getOwner(s).hub.handleMessage(s, p);
        } catch (Exception e) {
          LogScreen.getInstance().log("**Exception in session " + s.clientId + " " + e.getMessage());
        }
      }
    } catch (IOException e) {
      // a link this side closed (state 0: a refusal, or closeAll) was not lost
      if (s.state == 2) ClientSession.getOwner(s).removeSession(s);
    }
  }
}
