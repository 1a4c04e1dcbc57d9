/*
 * Stand-in part: the wire format between the libgpclient stand-in (ShadowLibclientJNI with
 * StubClient) and the stand-in messenger server. The real native library speaks its own protocol.
 */
package org.gp.libclient.stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One frame of the TCP stream, all numbers big-endian:
 * <pre>
 * int32 kind | int64 id | int32 length | length bytes
 * </pre>
 * Kinds:
 * <ul>
 * <li>HELLO, client to server, first frame on each connection: id 0, bytes = the native
 * environment as UTF-8 "name=value" lines (api_id, app_version, device_model, lang_code, ...).
 * Server to client, the answer: id = server time in milliseconds, no bytes. The client counts
 * itself connected from then on.</li>
 * <li>REQUEST, client to server: id = request id (unique per client), bytes = one encoded record.</li>
 * <li>CANCEL, client to server: id = the request id, no bytes.</li>
 * <li>RESPONSE, server to client: id = the request id, bytes = the encoded reply.</li>
 * <li>ERROR, server to client: id = the request id, bytes = int32 code then UTF-8 text.</li>
 * <li>UPDATE, server to client: id 0, bytes = one encoded Messages.Envelope.</li>
 * </ul>
 */
public final class Frame {

    public static final int HELLO = 1, REQUEST = 2, CANCEL = 3, RESPONSE = 4, ERROR = 5, UPDATE = 6;

    public final int kind;
    public final long id;
    public final byte[] bytes;

    public Frame(int kind, long id, byte[] bytes) {
        this.kind = kind;
        this.id = id;
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public static Frame error(long id, int code, String text) {
        byte[] utf = text.getBytes(StandardCharsets.UTF_8);
        return new Frame(ERROR, id, ByteBuffer.allocate(4 + utf.length).putInt(code).put(utf).array());
    }

    /** A client HELLO carrying the given fields. */
    public static Frame hello(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        fields.forEach((name, value) -> text.append(name).append('=').append(value).append('\n'));
        return new Frame(HELLO, 0, text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Fields of a client HELLO. */
    public Map<String, String> helloFields() {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                fields.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        return fields;
    }

    /** Code of an ERROR frame. */
    public int errorCode() {
        return ByteBuffer.wrap(bytes).getInt();
    }

    /** Text of an ERROR frame. */
    public String errorText() {
        return new String(bytes, 4, bytes.length - 4, StandardCharsets.UTF_8);
    }

    /** Writes the whole frame and flushes. Callers sharing a stream hold its lock. */
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(kind);
        out.writeLong(id);
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    /** Blocks for the next frame; EOFException when the peer closed the stream. */
    public static Frame read(DataInputStream in) throws IOException {
        int kind = in.readInt();
        long id = in.readLong();
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("bad frame length " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new Frame(kind, id, bytes);
    }
}
