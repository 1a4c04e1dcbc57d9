/*
 * Represents a location attachment as a latitude/longitude pair and reads or writes it in a fixed
 * order: a version int, then latitude, then longitude. One class plays both roles. Instances carry
 * coordinates, while a single lazily built instance reached through Companion.getParser acts as
 * the MediaAttachmentParser. Its parse method ignores its own fields and returns a fresh
 * attachment. serialize and parseMediaAttachment must keep the same field order for a written
 * attachment to read back correctly.
 */
package uz.gap.messenger.media.attachment;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uz.gap.messenger.ext.StreamReaders;
import uz.gap.messenger.ext.StreamWriters;

public final class LocationAttachment extends MediaAttachment implements MediaAttachmentParser {

    public static final Companion Companion = new Companion(null);
    // Lazily created instance that serves as the parser for location attachments
    private static final kotlin.Lazy parser = kotlin.LazyKt.lazy(LocationAttachmentParserInit.INSTANCE);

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

    public static final kotlin.Lazy getParserDelegate() {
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
        // Java evaluates arguments left to right, so the first double read becomes latitude and
        // the second becomes longitude, matching the order serialize writes them; swapping the two
        // calls would swap the coordinates.
        return new LocationAttachment(StreamReaders.readDouble(iS), StreamReaders.readDouble(iS));
    }

    @Override
    public void serialize(OutputStream oS) {
        // Writes the current version (1) ahead of the coordinates; the parser reads this int only
        // to skip past it.
        StreamWriters.writeInt(oS, version());
        StreamWriters.writeDouble(oS, latitude);
        StreamWriters.writeDouble(oS, longitude);
    }

    public int version() {
        return 1;
    }

    public static final class Companion {
        static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "parser",
                "getParser()Luz/gap/messenger/media/attachment/LocationAttachment;"))};

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final LocationAttachment getParser() {
            kotlin.Lazy lazy = LocationAttachment.getParserDelegate();
            LocationAttachment.Companion companion = LocationAttachment.Companion;
            KProperty property = $$delegatedProperties[0];
            return (LocationAttachment) lazy.getValue();
        }
    }
}
