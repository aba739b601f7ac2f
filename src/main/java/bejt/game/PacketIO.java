package bejt.game;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;

/**
* Gửi/nhận Packet qua L2CAP: 4 byte đầu là mã kiểu (big-endian), phần còn lại là dữ liệu. Ghi cảnh báo khi gói gửi đi vượt quá MTU.
*/
public final class PacketIO
{
  public static void send(L2CAPConnection l2cap, Packet packet, int mtu)
    throws IOException
  {
    int typeCode = packet.getType();
    byte[] typeBytes = new byte[4];

    // Fills from the end, so typeCode 0x01020304 becomes bytes 01 02 03 04.
    for (int i = 3; i >= 0; i--) {
      typeBytes[i] = ((byte)typeCode);
      typeCode >>= 8;
    }

    byte[] data = new byte[typeBytes.length + packet.getPayload().getData().length];

    // A frame larger than the MTU only logs a warning and is still sent.
    if (data.length > mtu) {
      LogScreen.getInstance().log("**WARNING DATASIZE>MTU. POSSIBLE LOST DATA!!!");
    }

    System.arraycopy(typeBytes, 0, data, 0, typeBytes.length);
    System.arraycopy(packet.getPayload().getData(), 0, data, typeBytes.length, packet.getPayload().getData().length);

    l2cap.send(data);
  }

  public static Packet receive(L2CAPConnection l2cap, int mtu)
    throws IOException
  {
    byte[] data = new byte[mtu];

    int dataLen = l2cap.receive(data);

    int typeCode = 0;

    for (int i = 0; i < 4; i++) {
      typeCode <<= 8;
      typeCode |= 0xFF & data[i];
    }

    // dataLen is the byte count actually received. Fewer than 4 bytes makes this size negative,
    // and the allocation throws.
    byte[] payloadData = new byte[dataLen - 4];

    System.arraycopy(data, 4, payloadData, 0, dataLen - 4);

    Packet packet = new Packet(typeCode, payloadData);

    return packet;
  }
}
