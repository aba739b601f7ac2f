package bejt.game;

public final class PacketBuffer {
    private byte[] data;
    private int pos;
    private int limit;

    public PacketBuffer() {
        this.data = new byte[32];
        this.pos = 0;
    }

    public PacketBuffer(byte[] data2) {
        this.data = data2;
        this.pos = 0;
        this.limit = data2.length;
    }

    public final void ensureCapacity(int n) {
        int needed = this.pos + n;
        if (needed > this.data.length) {
            byte[] newData = new byte[needed];
            System.arraycopy(this.data, 0, newData, 0, this.limit);
            this.data = newData;
        }
    }

    public final void writeByte(byte value) {
        PacketBuffer packetBuffer = this;
        byte[] bArr = packetBuffer.data;
        int newPos = packetBuffer.pos;
        packetBuffer.pos = newPos + 1;
        bArr[newPos] = value;
        if (this.pos > this.limit) {
            this.limit = this.pos;
        }
    }

    public final byte readByte() {
        byte[] bArr = this.data;
        int i = this.pos;
        this.pos = i + 1;
        return bArr[i];
    }

    public final byte[] getData() {
        return this.data;
    }
}
