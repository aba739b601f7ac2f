package bejt.game;


/**
* Callback kết nối làm khách: thiết lập phòng chờ với tên người chơi lấy từ ô nhập, đặt lại DeviceScanner, chuyển màn hình sang trạng thái 10, đặt chế độ chơi mạng rồi tạo PacketHandler mới và khởi động BtClient của nó.
*/
final class ClientConnectAction
  implements Callback {
  public final void invoke() {
    // Cleared before the new link exists, so ConnectScreen does not send the name through the old
    // link.
    ConnectScreen.connected = false;
    LobbyScreen.setup(false, -1, NameInputBox.getInstance().getString());
    DeviceScanner.reset();
    GameCanvas.screenState = 10;
    GameCanvas.clearKeys();
    RaceScene.gameMode = RaceScene.MODE_NETWORK_CLIENT;
    GameMidlet.clientLink = new PacketHandler();
    GameMidlet.clientLink.btClient.startSearch();
  }
}
