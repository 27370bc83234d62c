/*
 * Wraps a DataInputStream over a named resource or a byte array and reads integers, optionally
 * reversing their byte order. Read failures are swallowed, so the number readers and readBytes
 * return 0 instead of throwing.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceReader {
    public DataInputStream stream = null;
    /**
     * When true, multi-byte values are byte-reversed after reading; the resource-name constructor
     * always sets it.
     */
    public boolean bigEndian = false;

    public ResourceReader(String name) {
        this.attach(new DataInputStream(this.getClass().getResourceAsStream(name)), true);
    }

    public ResourceReader(byte[] data, boolean swapBytes) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        this.attach(new DataInputStream(bais), swapBytes);
    }

    private void attach(DataInputStream dataInputStream, boolean swapBytes) {
        this.stream = dataInputStream;
        this.bigEndian = swapBytes;
    }

    public final int readInt32() {
        int result = 0;
        try {
            result = this.stream.readInt();
        } catch (Exception e) {
        }
        // reverse the byte order of the value that was read
        if (this.bigEndian) {
            // Example: 0x11223344 becomes 0x44332211.
            result = ((0xFF & result) << 24) + ((0xFF00 & result) << 8) + ((0xFF0000 & result) >> 8) + (result >>> 24);
        }
        return result;
    }

    public final short readInt16() {
        short buffer = 0;
        try {
            buffer = this.stream.readShort();
        } catch (Exception e) {
        }
        if (this.bigEndian) {
            // Example: 0x1234 becomes 0x3412; the mask keeps the sign bits of a negative value out
            // of the low byte.
            buffer = (short)(((buffer >>> 8) & 0xFF) + (buffer << 8));
        }
        return buffer;
    }

    public final byte readByte() {
        byte buffer = 0;
        try {
            buffer = this.stream.readByte();
        } catch (Exception e) {
        }
        return buffer;
    }

    public final int readBytes(byte[] dest, int off, int len) {
        int val = 0;
        try {
            val = this.stream.read(dest, off, len);
        } catch (Exception e) {
        }
        return val;
    }

    public final long skipBytes(long numberOfBytes) throws IOException {
        return this.stream.skip(numberOfBytes);
    }

    public final void close() throws IOException {
        this.stream.close();
    }
}
