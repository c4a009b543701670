package org.telegram.messenger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.CRC32;

/**
 * A snapshot file: "OGSF", a mode byte (1 sealed, 2 plaintext), then the record, sealed through
 * the Sealer in mode 1 and followed by its CRC32 in mode 2. A read never throws.
 */
public final class OpengramSnapshotFile {

    private static final byte[] MAGIC = {'O', 'G', 'S', 'F'};

    public interface Sealer {
        byte[] seal(byte[] plain) throws Exception;

        byte[] open(byte[] sealed) throws Exception;
    }

    public enum Status { OK, MISSING, UNREADABLE, WRONG_KEY, CORRUPT }

    public static final class Record {
        public final int mode;
        public final long created;
        public final long[] accountIds;
        public final Set<String> peers;

        public Record(int mode, long created, long[] accountIds, Set<String> peers) {
            this.mode = mode;
            this.created = created;
            this.accountIds = accountIds;
            this.peers = peers;
        }
    }

    public static final class ReadResult {
        public final Status status;
        public final Record record;

        ReadResult(Status status, Record record) {
            this.status = status;
            this.record = record;
        }
    }

    private OpengramSnapshotFile() {
    }

    public static boolean write(File file, Record record, Sealer sealer) {
        if (file == null || record == null || record.mode != 1 && record.mode != 2 || record.mode == 1 && sealer == null) {
            return false;
        }
        try {
            byte[] payload = encode(record);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bytes.write(MAGIC);
            bytes.write(record.mode);
            if (record.mode == 1) {
                bytes.write(sealer.seal(payload));
            } else {
                bytes.write(payload);
                CRC32 crc = new CRC32();
                crc.update(payload);
                new DataOutputStream(bytes).writeInt((int) crc.getValue());
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes.toByteArray());
                out.getFD().sync();
            }
            return true;
        } catch (Exception e) {
            FileLog.e(e);
            return false;
        }
    }

    /** Reads the record; a sealed file needs mode 1 and its sealer, a plaintext file reads in either mode. */
    public static ReadResult read(File file, int mode, Sealer sealer) {
        if (file == null || !file.exists()) {
            return new ReadResult(Status.MISSING, null);
        }
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return new ReadResult(Status.UNREADABLE, null);
        }
        if (data.length < 5 || !Arrays.equals(Arrays.copyOf(data, 4), MAGIC)) {
            return new ReadResult(Status.CORRUPT, null);
        }
        int fileMode = data[4];
        byte[] body = Arrays.copyOfRange(data, 5, data.length);
        byte[] payload;
        if (fileMode == 1) {
            if (mode != 1 || sealer == null) {
                return new ReadResult(Status.WRONG_KEY, null);
            }
            try {
                payload = sealer.open(body);
            } catch (Exception e) {
                return new ReadResult(Status.WRONG_KEY, null);
            }
        } else if (fileMode == 2 && body.length >= 4) {
            payload = Arrays.copyOf(body, body.length - 4);
            CRC32 crc = new CRC32();
            crc.update(payload);
            if (ByteBuffer.wrap(body, body.length - 4, 4).getInt() != (int) crc.getValue()) {
                return new ReadResult(Status.CORRUPT, null);
            }
        } else {
            return new ReadResult(Status.CORRUPT, null);
        }
        try {
            return new ReadResult(Status.OK, decode(fileMode, payload));
        } catch (Exception e) {
            return new ReadResult(Status.CORRUPT, null);
        }
    }

    public static boolean delete(File file) {
        return file != null && file.delete();
    }

    private static byte[] encode(Record record) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(record.created);
        long[] ids = record.accountIds == null ? new long[0] : record.accountIds;
        out.writeInt(ids.length);
        for (long id : ids) {
            out.writeLong(id);
        }
        Set<String> peers = record.peers == null ? new LinkedHashSet<>() : record.peers;
        out.writeInt(peers.size());
        for (String line : peers) {
            out.writeUTF(line);
        }
        return bytes.toByteArray();
    }

    private static Record decode(int mode, byte[] payload) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        long created = in.readLong();
        int count = in.readInt();
        if (count < 0 || count > payload.length / 8) {
            throw new IllegalStateException("bad account count");
        }
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = in.readLong();
        }
        int lines = in.readInt();
        if (lines < 0 || lines > payload.length / 2) {
            throw new IllegalStateException("bad line count");
        }
        LinkedHashSet<String> peers = new LinkedHashSet<>();
        for (int i = 0; i < lines; i++) {
            peers.add(in.readUTF());
        }
        if (in.available() != 0) {
            throw new IllegalStateException("trailing bytes");
        }
        return new Record(mode, created, ids, peers);
    }
}
