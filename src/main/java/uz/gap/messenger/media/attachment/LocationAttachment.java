package uz.gap.messenger.media.attachment;

import h.f0.d.a0;
import h.f0.d.u;
import h.k0.l_2;
import h.m_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uz.gap.messenger.ext.StreamReaders;
import uz.gap.messenger.ext.StreamWriters;

@m_2(d1 = "\08\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0006\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0007\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\u0018\0 \u00172\u00020\u00012\u00020\u0002:\u0001\u0017B\u0015\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u0012\u0006\u0010\u0005\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0006J\u0010\u0010\u000e\u001a\u00020\u00012\u0006\u0010\u000f\u001a\u00020\u0010H\u0016J\u0010\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u0014H\u0016J\b\u0010\u0015\u001a\u00020\u0016H\u0016R\u0014\u0010\u0007\u001a\u00020\b8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\t\u0010\nR\u0011\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u000b\u0010\fR\u0011\u0010\u0005\u001a\u00020\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\r\u0010\f\u00a8\u0006\u0018", d2 = {"Luz/gap/messenger/media/attachment/LocationAttachment;",
        "Luz/gap/messenger/media/attachment/MediaAttachment;",
        "Luz/gap/messenger/media/attachment/MediaAttachmentParser;", "latitude", "", "longitude", "(DD)V",
        "attachmentType", "Luz/gap/messenger/media/attachment/MediaAttachmentType;", "getAttachmentType",
        "()Luz/gap/messenger/media/attachment/MediaAttachmentType;", "getLatitude", "()D", "getLongitude",
        "parseMediaAttachment", "iS", "Ljava/io/InputStream;", "serialize", "", "oS", "Ljava/io/OutputStream;",
        "version", "", "Companion", "app_release"}, mv = {1, 1, 13})
public final class LocationAttachment extends MediaAttachment implements MediaAttachmentParser {

    public static final Companion Companion = new Companion(null);
    // Lazily created instance that serves as the parser for location attachments
    private static final h.g_2 parser = h.i_2.a(LocationAttachmentParserInit.INSTANCE);

    private final double latitude;
    private final double longitude;

    @Override
    public MediaAttachmentType getAttachmentType() {
        return MediaAttachmentType.LOCATION;
    }

    public LocationAttachment(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static final h.g_2 getParserDelegate() {
        return parser;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    @Override
    public MediaAttachment parseMediaAttachment(InputStream iS) throws IOException {
        // version field, read and ignored
        StreamReaders.readInt(iS);
        return new LocationAttachment(StreamReaders.readDouble(iS), StreamReaders.readDouble(iS));
    }

    @Override
    public void serialize(OutputStream oS) {
        StreamWriters.writeInt(oS, version());
        StreamWriters.writeDouble(oS, latitude);
        StreamWriters.writeDouble(oS, longitude);
    }

    public int version() {
        return 1;
    }

    public static final class Companion {
        static final l_2[] $$delegatedProperties = {a0.a(new u(a0.a(Companion.class), "parser",
                "getParser()Luz/gap/messenger/media/attachment/LocationAttachment;"))};

        private Companion() {
        }

        public Companion(h.f0.d.g_2 marker) {
            this();
        }

        public final LocationAttachment getParser() {
            h.g_2 lazy = LocationAttachment.getParserDelegate();
            LocationAttachment.Companion companion = LocationAttachment.Companion;
            l_2 property = $$delegatedProperties[0];
            return (LocationAttachment) lazy.getValue();
        }
    }
}
