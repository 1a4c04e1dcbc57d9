/*
 * Turns message attachments and photo files into byte arrays for database columns and back.
 * Attachments are written as a count followed, for each item, by its raw type number and the
 * item's own serialized bytes. Reading looks each type number up in a shared, lazily created
 * parser map that ParserRegistry.registerDefaults fills. That registration has to happen before
 * parseAttachments, or every lookup misses and any non-empty blob parses to an empty list. Photo
 * files use a separate layout, with an empty array standing for no photo.
 */
package uz.gap.messenger.dataLayer.converters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

import timber.log.Timber;

import uz.gap.messenger.ext.StreamReaders;
import uz.gap.messenger.ext.StreamWriters;
import uz.gap.messenger.media.attachment.AttachmentFile;
import uz.gap.messenger.media.attachment.ActionAttachment;
import uz.gap.messenger.media.attachment.AudioAttachment;
import uz.gap.messenger.media.attachment.ContactAttachment;
import uz.gap.messenger.media.attachment.LocationAttachment;
import uz.gap.messenger.media.attachment.MediaAttachment;
import uz.gap.messenger.media.attachment.MediaAttachmentParser;
import uz.gap.messenger.media.attachment.MediaAttachmentType;
import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.media.attachment.PhotoAttachment.PhotoFile;
import uz.gap.messenger.media.attachment.UnsupportedAttachment;
import uz.gap.messenger.media.attachment.VideoAttachment;

public final class MediaConverters {

    /**
     * Map from raw attachment type to parser, created on first access by ParsersFactory and shared
     * by every MediaConverters instance and by the registry.
     */
    private static final Lazy parsersLazy = LazyKt.lazy(ParsersFactory.instance);

    /**
     * Returned for a null photo, so photo columns get an empty blob that parsePhotoFile maps back
     * to null.
     */
    private static final byte[] emptyPhotoBytes = new byte[0];

    private static final byte[] emptyBytes = new byte[0];

    /**
     * An empty list becomes an empty array, which parseAttachments turns back into an empty list
     * without reading anything.
     */
    public final byte[] serializeAttachments(List<? extends MediaAttachment> attachments) {
        if (attachments.isEmpty())
            return emptyBytes;

        byte[] bytes;
        ByteArrayOutputStream oS = new ByteArrayOutputStream();
        try {
            // For two attachments the stream holds 2, then the first type number and item, then
            // the second type number and item; the reader needs each type number before the item's
            // bytes in order to choose a parser.
            StreamWriters.writeInt(oS, attachments.size());
            for (MediaAttachment ma : attachments) {
                StreamWriters.writeInt(oS, ma.getAttachmentType().getRaw());
                ma.serialize(oS);
            }
            bytes = oS.toByteArray();
        } catch (Throwable t) {
            // closeFinally closes the stream, attaching any close failure to the thrown error,
            // which is then rethrown.
            CloseableKt.closeFinally(oS, t);
            throw t;
        }
        CloseableKt.closeFinally(oS, null);
        return bytes;
    }

    /**
     * Reverses serializeAttachments; an empty array means no attachments.
     */
    public final List<MediaAttachment> parseAttachments(byte[] data) {
        if (data.length == 0)
            return CollectionsKt.emptyList();

        List<MediaAttachment> attachments;

        ByteArrayInputStream iS = new ByteArrayInputStream(data);
        try {
            attachments = new ArrayList<>();
            try {
                int size = StreamReaders.readInt(iS);
                // A zero or negative count yields an empty list.
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        int type = StreamReaders.readInt(iS);
                        MediaAttachmentType attachmentType = MediaAttachmentType.Companion.fromRaw(type);
                        // Both lookups must succeed: fromRaw must know the number, and a parser
                        // must have been registered under it, which only registerDefaults or
                        // register does.
                        MediaAttachmentParser parser = Companion.parsers().get(type);
                        // Items carry no length, so an unknown one cannot be skipped: the rest of
                        // the blob is dropped along with what was read so far.
                        if (attachmentType == MediaAttachmentType.NONE || parser == null) {
                            attachments.clear();
                            break;
                        }
                        // The parser must leave the stream at the next type number, since no
                        // length separates one item from the next.
                        attachments.add(parser.parseMediaAttachment(iS));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Timber.e(e);

                // Any read or parse failure, such as a blob cut short, discards everything read so
                // far and returns an empty list after logging.
                attachments = CollectionsKt.emptyList();
            }
        } catch (Throwable t) {
            CloseableKt.closeFinally(iS, t);
            throw t;
        }
        CloseableKt.closeFinally(iS, null);
        return attachments;
    }

    /**
     * Layout is version 1, width, height, length of the file's bytes, then those bytes;
     * parsePhotoFile reads them back in that order.
     */
    public final byte[] serializePhotoFile(PhotoFile photo) {
        if (photo == null)
            return emptyPhotoBytes;

        byte[] bytes;
        int w = photo.getWidth();
        int h = photo.getHeight();

        byte[] fileBytes = photo.getFile().toBytes();

        ByteArrayOutputStream oS = new ByteArrayOutputStream(8);
        try {
            StreamWriters.writeInt(oS, 1);
            StreamWriters.writeInt(oS, w);
            StreamWriters.writeInt(oS, h);
            StreamWriters.writeInt(oS, fileBytes.length);
            StreamWriters.writeBytes(oS, fileBytes);
            bytes = oS.toByteArray();
        } catch (Throwable t) {
            CloseableKt.closeFinally(oS, t);
            throw t;
        }
        CloseableKt.closeFinally(oS, null);
        return bytes;
    }

    /**
     * Returns null for an empty array, for an unreadable blob, or for file bytes that
     * AttachmentFile cannot rebuild; errors are logged rather than thrown.
     */
    public final PhotoFile parsePhotoFile(byte[] data) {
        try {
            if (data.length == 0) {
                return null;
            }

            ByteArrayInputStream iS = new ByteArrayInputStream(data);
            PhotoFile photo;
            try {
                // The version is read only to move past it; its value does not change how the rest
                // is parsed.
                StreamReaders.readInt(iS); // version
                int width = StreamReaders.readInt(iS);
                int height = StreamReaders.readInt(iS);
                int fileLen = StreamReaders.readInt(iS);

                // The stored length tells readBytes how many bytes belong to the file, and nothing
                // after them is read.
                byte[] bytes = StreamReaders.readBytes(iS, fileLen);

                AttachmentFile file = AttachmentFile.CREATOR.fromBytes(bytes);
                photo = file != null ?
                        new PhotoFile(width, height, file) :
                        null;
            } catch (Throwable t) {
                CloseableKt.closeFinally(iS, t);
                throw t;
            }
            CloseableKt.closeFinally(iS, null);
            return photo;

        } catch (Exception e) {
            // A null array also lands here, because data.length throws before any reading starts.
            Timber.e(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reached through the Companion field; the private constructor leaves that field as the only
     * instance.
     */
    public static final class ParserRegistry {
        private ParserRegistry() {
        }

        /**
         * Unchecked cast of the lazy value, which ParsersFactory creates as a HashMap keyed by raw
         * type.
         */
        private final Map<Integer, MediaAttachmentParser> parsers() {
            return (Map<Integer, MediaAttachmentParser>) getParsers2().getValue();
        }

        private final <T extends MediaAttachment & MediaAttachmentParser> void register(T parser) {
            // Keyed by the parser's own raw type, so registering a second parser for the same type
            // replaces the first.
            parsers().put(parser.getAttachmentType().getRaw(), parser);
        }

        /**
         * Must run before any parseAttachments call that should succeed; calling it again
         * overwrites the entries by type with whatever the getters return.
         */
        public final void registerDefaults() {
            register(PhotoAttachment.Companion.getParser());
            register(VideoAttachment.CREATOR.getParser());
            register(AudioAttachment.Companion.getParser());
            register(ContactAttachment.Companion.getParser());
            register(LocationAttachment.Companion.getParser());
            register(ActionAttachment.Companion.getParser());
            register(UnsupportedAttachment.Companion.getParser());
        }

    }

    /**
     * Gives the registry access to the private static lazy map.
     */
    public static final Lazy getParsers2() {
        return parsersLazy;
    }

    public static final ParserRegistry Companion = new ParserRegistry();
}
