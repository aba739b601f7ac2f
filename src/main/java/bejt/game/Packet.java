/*
 * Pairs a type code with a PacketBuffer payload; the first constructor starts an empty buffer to
 * write into, the second wraps given bytes.
 */
package bejt.game;

/**
* Gói tin: mã kiểu và phần dữ liệu.
*/
public final class Packet
{
  private int type;
  private PacketBuffer payload;

  public Packet(int type)
  {
    this.type = type;
    this.payload = new PacketBuffer();
  }

  public Packet(int type, byte[] data)
  {
    this.type = type;
    this.payload = new PacketBuffer(data);
  }

  public final int getType()
  {
    return this.type;
  }

  public final PacketBuffer getPayload()
  {
    return this.payload;
  }
}
