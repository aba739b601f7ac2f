package bejt.game;

import javax.microedition.lcdui.Graphics;

/**
* Màn hình chờ kết nối: vẽ hiệu ứng dấu chấm chạy khi đang kết nối; khi đã kết nối thì gửi tên người chơi và chuyển màn hình sang trạng thái 8.
*/
public final class ConnectScreen
{
  public static boolean connected;

  private static String[] dotFrames;

  private static int dotIndex;

  /**
   * Called each frame. It steps the dot animation, wrapping after the last frame. Once connected,
   * it queues packet type 1 with the player name and moves to state 8.
   */
  public static void update()
  {
    dotIndex += 1;
    if (dotIndex == dotFrames.length) {
      dotIndex = 0;
    }

    if (connected)
    {
      String userName = NameInputBox.getInstance().getString();
      Packet packet = new Packet(1);
      MessageCodec.writeString(userName, packet);
      GameMidlet.clientLink.btClient.enqueue(packet);
      GameCanvas.screenState = 8;
    }
  }

  public static void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    g.setColor(0xFFFFFF);
    if (!connected) {
      FontRenderer.drawText(g, "Đang kết nối...", GameCanvas.screenCenterX, 10, 2);
      MenuFont.drawText(g, dotFrames[dotIndex], GameCanvas.screenCenterX, 40, 2);
    } else {
      g.drawString("Đã kết nối", 10, 10, 0);
    }
  }

  static
  {
    // Nine frames. update wraps at dotFrames.length, so the frame count can change without
    // touching update.
    String[] frames = new String[9];
    frames[0] = "/........";
    frames[1] = "./.......";
    frames[2] = "../......";
    frames[3] = ".../.....";
    frames[4] = "..../....";
    frames[5] = "...../...";
    frames[6] = "....../..";
    frames[7] = "......./.";
    frames[8] = "......../";

    dotFrames = frames;
    dotIndex = 0;
  }

  public static void cleanup()
  {
    connected = false;
    dotIndex = 0;
  }
}
