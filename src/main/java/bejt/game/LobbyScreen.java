/*
 * Holds the four lobby slots as shared statics: setup fills them, update changes the local
 * player's character or starts or leaves the race, and paint lists the slots in use. A slot whose
 * value is 1 is empty and is not drawn; the host takes slot 0 with value 2 and character 0. The
 * host applies a change itself and broadcasts the slots, while a client sends the chosen index in
 * a type 6 packet.
 */
package bejt.game;

import javax.microedition.lcdui.Graphics;

/**
* Phòng chờ: 4 chỗ (tên, nhân vật). Đua đơn cũng dựng các chỗ này trước khi nạp đường đua.
*/
public final class LobbyScreen
{
  static SlotInfo[] slots;
  static int localSlot;
  static int cursor;
  private static boolean host;

  static void setup(boolean isHost, int localSlot, String name)
  {
    host = isHost;
    slots = new SlotInfo[4];
    for (int i = 0; i < 4; i++) {
      slots[i] = new SlotInfo();
      slots[i].value = 1;
      slots[i].character = -1;
      slots[i].name = "";
    }
    if (isHost) {
      slots[0].value = 2;
      slots[0].character = 0;
      slots[0].name = name;
    }
    LobbyScreen.localSlot = localSlot;
    cursor = localSlot;
  }

  static void update()
  {
    if (GameCanvas.keysPressed[4] || GameCanvas.keysPressed[6]) {
      boolean back = GameCanvas.keysPressed[4];
      GameCanvas.clearKeys();
      // A negative localSlot has no slot to change, so the keys are dropped.
      if (localSlot < 0) return;
      int index = slots[localSlot].character + (back ? -1 : 1);
      // The index wraps both ways; with three names, 2 forward becomes 0, and an unset -1 backward
      // becomes -2, then 2.
      if (index < 0) index = RaceScene.characterNames.length - 1;
      if (index > RaceScene.characterNames.length - 1) index = 0;
      if (host) {
        // The host always edits slot 0, the slot setup gives it.
        slots[0].character = index;
        GameMidlet.serverLink.broadcastSlots();
      } else {
        Packet packet = new Packet(6);
        MessageCodec.writeInt(index, packet);
        GameMidlet.clientLink.btClient.enqueue(packet);
      }
    } else if (host && (GameCanvas.keysPressed[5] || GameCanvas.keysPressed[12])) {
      GameMidlet.serverLink.sendReady();
      GameCanvas.clearKeys();
      GameCanvas.screenState = 2;
      GameMidlet.nextState = 1;
      GameMidlet.level = 1;
      RaceScene.phase = -1;
      RaceScene.phaseTimer = 0;
      Banner.show("", "s\u1eb5n s\u00e0ng", 10000);
      // The race values above are set before the GameMidlet thread starts.
      new Thread(GameMidlet.instance).start();
    } else if (GameCanvas.keysPressed[13]) {
      GameCanvas.clearKeys();
      if (host) GameMidlet.serverLink.listener.closeAll();
      else GameMidlet.clientLink.btClient.reset();
      RaceScene.openLogoMenu();
    }
  }

  static void paint(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    int listY = GameCanvas.screenCenterY - 50;
    if (cursor >= 0) {
      g.setColor(3355443);
      // Rows are 22 high from listY, with the highlight 3 above the text.
      g.fillRect(0, listY - 3 + cursor * 22, GameCanvas.screenWidth, 23);
    }
    for (int i = 0; i < 4; i++) {
      if (slots[i].value == 1) continue;
      FontRenderer.drawText(g, (i + 1) + ". " + slots[i].name, 10, listY + i * 22, 0);
      if (slots[i].character >= 0)
        FontRenderer.drawText(g, RaceScene.characterNames[slots[i].character], GameCanvas.screenWidth - 10, listY + i * 22, 1);
    }
    if (host) FontRenderer.drawText(g, "Ch\u1ecdn", 4, GameCanvas.screenHeight - 16, 0);
    FontRenderer.drawText(g, "Tho\u00e1t", GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 16, 1);
  }

  public static void cleanup()
  {
    slots = null;
    localSlot = cursor = 0;
    host = false;
  }
}
