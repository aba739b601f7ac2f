package bejt.game;

/**
* Đợi gói từ chối (2 hoặc 3) gửi xong, tối đa khoảng 1 giây, rồi đóng phiên của khách.
*/
final class SessionStarter
  implements Runnable
{
  private ClientHub hub;
  private ClientSession session;

  SessionStarter(ClientHub hub, ClientSession s)
  {
    this.hub = hub;
    this.session = s;
  }

  public final void run()
  {
    // Polls every 50 ms at most 20 times, so the session is closed after about one second even if
    // its queue never empties; an interrupt only cuts one wait short.
    for (int i = 0; i < 20 && this.session.outboundQueue.size() > 0; i++) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
      }
    }
    this.hub.listener.removeSession(this.session);
  }
}
