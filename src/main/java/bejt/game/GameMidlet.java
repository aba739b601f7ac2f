package bejt.game;

import app.BaseMidlet;
import app.DisplayUtil;
import app.ResourceLoader;
import javax.microedition.rms.RecordStore;

/**
* MIDlet chính: tạo GameCanvas và hiển thị nó; run() nạp dữ liệu cho màn chơi hiện tại.
*/
public class GameMidlet extends BaseMidlet
  implements Runnable {
  public static GameMidlet instance;
  public static GameCanvas gameCanvas;

  public static int level;
  public static int nextState;

  static PacketHandler clientLink;
  static ClientHub serverLink;
  
  public GameMidlet() {
    super(53, 0);
    instance = this;

    gameCanvas = new GameCanvas();
    gameCanvas.init();

    DisplayUtil.getDisplay(this).setCurrent(gameCanvas);
  }

  protected void destroyApp(boolean unconditional) {
  }

  protected void pauseApp() {
  }

  protected void startApp() {
  }

  // Nạp bản đồ và dữ liệu cảnh đua cho level hiện tại, rồi chuyển màn hình sang nextState.
  public void run()
  {
    // Any exception skips the remaining steps and leaves screenState unchanged, so the screen
    // never advances to nextState on a failed load.
    try{
      TileMap.load(level);
      RaceScene.initRacers(level);
      RaceScene.initParticles();
      RaceScene.initSplashes();
      RaceScene.updateCamera();
      RaceScene.loadTrackBackground(level);
      RaceScene.loadAvatars();
      RaceScene.loadItems(level);
      RaceScene.loadObstacles(level);
      RaceScene.initBombs();
      RaceScene.initBullets();
      RaceScene.initExplosion();
      GameCanvas.screenState = nextState;
    }
    catch (Exception e){
      e.printStackTrace();
    }
  }

  // Đọc bản ghi đầu tiên của RecordStore "vt" + name. Nếu lỗi hoặc không tồn tại, trả về null.
  public static byte[] readRecord(String name) {
    byte[] data = null;
    try {
      RecordStore rs = ResourceLoader.openRecordStore("vt" + name, false, 53, 0);
      // Record IDs start at 1, so this is the first record added. A missing store is not created
      // here (false), and reading it fails to null.
      data = rs.getRecord(1);
      rs.closeRecordStore();
    }
    catch (Exception e) {
    }

    return data;
  }

  // Ghi (hoặc ghi đè) bản ghi đầu tiên của RecordStore "vt" + name. Nếu lỗi thì bỏ qua.
  public static void writeRecord(String name, byte[] data) {
    try {
      RecordStore rs = ResourceLoader.openRecordStore("vt" + name, true, 53, 0);

      // Keeps the store at one record. Record 1 is overwritten once it exists; otherwise the
      // record is added, and in a new store it gets ID 1.
      if (rs.getNumRecords() > 0)
        rs.setRecord(1, data, 0, data.length);
      else 
        rs.addRecord(data, 0, data.length);

      rs.closeRecordStore();
    }
    catch (Exception e) {
    }
  }

  // Đọc byte đầu tiên của record "xbctype". Nếu không có thì trả về -1.
  public static int readSavedCharacter() {
    byte[] p = readRecord("xbctype");
    if (p == null) return -1;
    // The stored byte is signed, so values above 127 come back negative.
    return p[0];
  }

  /** Closes the Bluetooth links and puts every static back to its first value. */
  public static void cleanup()
  {
    // closes the links still open, as leaving a race does
    try {
      // An exception while closing is swallowed, so the fields below are still reset.
      if (serverLink != null) serverLink.listener.closeAll();
      if (clientLink != null) clientLink.btClient.reset();
    }
    catch (Exception e) {
    }
    instance = null;
    gameCanvas = null;
    clientLink = null;
    serverLink = null;
    level = nextState = 0;
  }
}
