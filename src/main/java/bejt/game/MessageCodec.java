/*
 * Values are appended to and consumed from the payload in call order, so the reader must call the
 * read methods in the same order the writer used the write methods. Integers are big-endian, and
 * each character goes out as two bytes, high byte first.
 */
package bejt.game;

/**
* Đọc/ghi int, boolean và String (độ dài 4 byte, mỗi ký tự 2 byte) vào phần dữ liệu của một Packet.
*/
public final class MessageCodec
{
  public static int readInt(Packet packet)
  {
    int value = 0;
    for (int i = 0; i < 4; i++) {
      value <<= 8;
      // The 0xFF mask stops negative bytes from sign-extending; bytes 00 00 01 2C give 300.
      value |= 0xFF & packet.getPayload().readByte();
    }
    return value;
  }

  public static void writeInt(int value, Packet packet)
  {
    packet.getPayload().ensureCapacity(4);

    // Shifts by 24, 16, 8, then 0, so 300 is written as 00 00 01 2C.
    for (int i = 3; i >= 0; i--)
      packet.getPayload().writeByte((byte)(value >> (i << 3)));
  }

  public static boolean readBoolean(Packet packet)
  {
    byte value = packet.getPayload().readByte();
    // Any byte other than 1 reads as false.
    if (value == 1) {
      return true;
    }
    return false;
  }

  public static void writeBoolean(boolean value, Packet packet)
  {
    packet.getPayload().ensureCapacity(1);
    if (value)
      packet.getPayload().writeByte((byte)1);
    else
      packet.getPayload().writeByte((byte)0);
  }

  public static String readString(Packet packet)
  {
    int length = readInt(packet);
    // Each character needs two bytes, so a length above half the payload array, or a negative one,
    // is rejected before the buffer is allocated.
    if (length < 0 || length > packet.getPayload().getData().length / 2) {
      throw new IllegalArgumentException("Invalid string length: " + length);
    }
    StringBuffer buffer = new StringBuffer(length);
    for (int i = 0; i < length; i++) {
      short aChar = 0;
      for (int j = 0; j < 2; j++) {
        aChar = (short)(aChar << 8);
        aChar = (short)(aChar | 0xFF & packet.getPayload().readByte());
      }
      buffer.append((char)aChar);
    }
    return buffer.toString();
  }

  public static void writeString(String value, Packet packet)
  {
    int len = value.length();

    // Room for the four length bytes plus two per character; "hi" needs 8 bytes.
    packet.getPayload().ensureCapacity(4 + len * 2);

    for (int i = 3; i >= 0; i--) {
      packet.getPayload().writeByte((byte)(len >> (i << 3)));
    }

    for (int i = 0; i < len; i++) {
      short aChar = (short)value.charAt(i);
      for (int j = 1; j >= 0; j--)
        packet.getPayload().writeByte((byte)(aChar >> (j << 3)));
    }
  }
}
