/*
 * Stand-in part: the messenger server's file store (upload parts, join them, get a file by
 * parts). See MessengerServer.
 */
package uz.gap.messenger.server;

import codec.frame.FilesGetFile;
import codec.frame.JoinFileParts;
import codec.frame.Messages;
import codec.frame.UploadBigFilePart;
import codec.frame.UploadFilePart;
import uz.gap.messenger.server.MessengerServer.Client;
import uz.gap.messenger.server.Store.Account;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static uz.gap.messenger.server.MessengerServer.fail;

/**
 * The client picks a file id and sends part 0 first, then the rest in any order; joining them
 * gives the file its access hash. A file is read back by (id, access hash) from any account.
 */
final class FileRequests {

    static final int MAX_PART = 512 * 1024, MAX_READ = 1024 * 1024;

    private final Store store;

    FileRequests(Store store) {
        this.store = store;
    }

    void register(MessengerServer server) {
        server.on(UploadFilePart.class, (c, r) -> part(c.me(), r.field(0), r.field(1), -1, r.field(2)));
        server.on(UploadBigFilePart.class, (c, r) -> part(c.me(), r.field(0), r.field(1), r.field(2), r.field(3)));
        server.on(JoinFileParts.class, this::join);
        server.on(FilesGetFile.class, this::read);
    }

    /**
     * UploadFilePart (file id, part, bytes) and UploadBigFilePart (file id, part, part count,
     * bytes). False when the id is taken by a file or another account's upload, or the part is
     * out of range; the client then starts again under a new id.
     */
    private Boolean part(Account me, long fileId, int part, int total, byte[] bytes) {
        Store.Upload upload = store.uploads.get(fileId);
        if (store.files.containsKey(fileId) || upload != null && upload.ownerId != me.id) return false;
        if (part < 0 || bytes.length > MAX_PART || total >= 0 && part >= total) return false;
        if (upload == null) {
            upload = new Store.Upload(me.id);
            store.uploads.put(fileId, upload);
        }
        if (total >= 0) upload.total = total;
        upload.parts.put(part, bytes);
        return true;
    }

    /** JoinFileParts (file id, part count, name, MD5; metadata): the file's access hash. */
    private Messages.JoinedFile join(Client client, JoinFileParts r) {
        Messages.PayloadChunk summary = r.getPrefixPart();
        long fileId = summary.getTimestamp();
        int count = summary.getCount();
        Store.Upload upload = store.uploads.get(fileId);
        if (upload == null || upload.ownerId != client.me().id) throw fail("FILE_ID_INVALID");
        if (count <= 0 || upload.total >= 0 && upload.total != count || upload.parts.lastKey() >= count) {
            throw fail("FILE_PARTS_INVALID");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            byte[] part = upload.parts.get(i);
            if (part == null) throw fail("FILE_PART_" + i + "_MISSING");
            bytes.write(part, 0, part.length);
        }
        store.uploads.remove(fileId);
        Store.StoredFile f = new Store.StoredFile(fileId, store.random.nextLong() & Long.MAX_VALUE,
                summary.getLabel(), summary.getText(), bytes.toByteArray());
        store.files.put(fileId, f);
        Messages.JoinedFile joined = new Messages.JoinedFile();
        joined.setStamp(f.accessHash);
        return joined;
    }

    /**
     * FilesGetFile (location (id, access hash), offset, limit): the bytes there and, as the stamp,
     * the count of the file's bytes after them (the app reads it to size a file it got without a
     * size); 403 FILE_DOWNLOAD_FORBIDDEN while the server refuses downloads.
     */
    private Messages.FileDownload read(Client client, FilesGetFile r) {
        Messages.InputFileLocationBase location = r.getHeader();
        Store.StoredFile f = store.file(location.getFirstValue(), location.getSecondValue());
        if (f == null) throw fail("LOCATION_INVALID");
        if (store.refuseDownloads) throw new MessengerServer.Fail(403, "FILE_DOWNLOAD_FORBIDDEN");
        long offset = r.getId();
        if (offset < 0 || offset > f.bytes.length) throw fail("OFFSET_INVALID");
        if (r.getCount() <= 0 || r.getCount() > MAX_READ) throw fail("LIMIT_INVALID");
        Messages.FileDownload download = new Messages.FileDownload();
        int end = (int) Math.min(f.bytes.length, offset + r.getCount());
        download.setBlob(Arrays.copyOfRange(f.bytes, (int) offset, end));
        download.setStamp(f.bytes.length - end);
        return download;
    }
}
