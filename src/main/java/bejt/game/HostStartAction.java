package bejt.game;


/**
* Callback bắt đầu chế độ chủ (host): thiết lập phòng chờ với tên người chơi lấy từ ô nhập, chuyển màn hình sang trạng thái 8, đặt chế độ chơi 0, tạo ClientHub mới và chạy luồng lắng nghe của nó.
*/
final class HostStartAction
  implements Callback {
  public final void invoke() {
    LobbyScreen.setup(true, 0, NameInputBox.getInstance().getString());
    GameCanvas.screenState = 8;
    GameCanvas.clearKeys();
    RaceScene.gameMode = 0;
    GameMidlet.serverLink = new ClientHub();
    // The listener runs on its own thread so this callback returns at once. The hub is stored
    // before the thread starts.
    new Thread(GameMidlet.serverLink.listener).start();
  }
}
