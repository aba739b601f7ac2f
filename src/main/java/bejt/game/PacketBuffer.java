/*
 * Growable byte buffer with a single position, pos, shared by reads and writes, and limit marking
 * the furthest byte written. writeByte does not grow the array itself, so writers must call
 * ensureCapacity first.
 */
package bejt.game;

public final class PacketBuffer {
    private byte[] data;
    private int pos;
    private int limit;

    public PacketBuffer() {
        this.data = new byte[32];
        this.pos = 0;
    }

    public PacketBuffer(byte[] data) {
        this.data = data;
        this.pos = 0;
        // A wrapped array counts as fully written, so all of it is readable.
        this.limit = data.length;
    }

    /**
     * Grows to exactly pos+n and copies only up to limit. For example, a 32-byte buffer at pos 30
     * asked for 4 more becomes 34 bytes long.
     */
    public final void ensureCapacity(int n) {
        int needed = this.pos + n;
        if (needed > this.data.length) {
            byte[] newData = new byte[needed];
            System.arraycopy(this.data, 0, newData, 0, this.limit);
            this.data = newData;
        }
    }

    public final void writeByte(byte value) {
        this.data[this.pos++] = value;
        if (this.pos > this.limit) {
            this.limit = this.pos;
        }
    }

    public final byte readByte() {
        return this.data[this.pos++];
    }

    public final byte[] getData() {
        return this.data;
    }
}
