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

  public final void run()
  {
    ClientSession s = this.session;
    try {
      while (s.state == 2) {
        if (s.connection.ready()) {
          Packet p = PacketIO.receive(s.connection, s.rxMtu);
          try {
            ClientSession.getOwner(s).hub.handleMessage(s, p);
          } catch (Exception e) {
            LogScreen.getInstance().log("**Exception in session " + s.clientId + " " + e.getMessage());
          }
        } else {
          Thread.yield();
        }
      }
    } catch (IOException e) {
      ClientSession.getOwner(s).removeSession(s);
    }
  }
}
