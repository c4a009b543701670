/*
 * Writes and reads the primitive encodings the TL objects use: 32- and 64-bit integers flipped to
 * little-endian, and byte arrays and UTF-8 strings prefixed by a 32-bit length. A no-argument
 * instance only writes and a byte-array instance only reads. Each read method takes a flag that
 * chooses between throwing a RuntimeException and returning 0 or an empty array on bad or
 * exhausted input.
 */
package org.telegram.tgnet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A little-endian byte stream: an output buffer, or an input over a byte array. */
public class SerializedData {

    /**
     * Only the writer constructor sets outBuffer and out, and only the reader constructor sets in;
     * calling the other side's methods throws NullPointerException.
     */
    private ByteArrayOutputStream outBuffer;
    private DataOutputStream out;
    private DataInputStream in;

    public SerializedData() {
        outBuffer = new ByteArrayOutputStream();
        out = new DataOutputStream(outBuffer);
    }

    public SerializedData(byte[] data) {
        in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public void writeInt32(int x) {
        try {
            // DataOutputStream writes big-endian, so reversing the bytes first stores 1 as 01 00
            // 00 00.
            out.writeInt(Integer.reverseBytes(x));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeInt64(long x) {
        try {
            out.writeLong(Long.reverseBytes(x));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeByteArray(byte[] bytes) {
        // A two-byte array is written as 02 00 00 00 followed by its two bytes.
        writeInt32(bytes.length);
        try {
            out.write(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeString(String s) {
        // null is written like an empty string, so it reads back as an empty string, not as null.
        writeByteArray((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
    }

    public int readInt32(boolean exception) {
        try {
            return Integer.reverseBytes(in.readInt());
        } catch (IOException e) {
            if (exception) {
                throw new RuntimeException("read int32 error", e);
            }
            return 0;
        }
    }

    public long readInt64(boolean exception) {
        try {
            return Long.reverseBytes(in.readLong());
        } catch (IOException e) {
            if (exception) {
                throw new RuntimeException("read int64 error", e);
            }
            return 0;
        }
    }

    public byte[] readByteArray(boolean exception) {
        int length = readInt32(exception);
        try {
            // The length is checked against the bytes left before allocating, so a corrupt length
            // such as -1 or a huge value never allocates. If reading the length failed with
            // exceptions off, it is 0 and yields an empty array.
            if (length < 0 || length > in.available()) {
                throw new IOException("bad length " + length);
            }
            byte[] bytes = new byte[length];
            in.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            if (exception) {
                throw new RuntimeException("read byte array error", e);
            }
            return new byte[0];
        }
    }

    public String readString(boolean exception) {
        return new String(readByteArray(exception), StandardCharsets.UTF_8);
    }

    public byte[] toByteArray() {
        return outBuffer.toByteArray();
    }

    /**
     * Drops all streams; any later read or write on this instance throws NullPointerException.
     */
    public void cleanup() {
        outBuffer = null;
        out = null;
        in = null;
    }
}
