package codec.frame;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record ThreePart (tag 0x0e6cb17a)
//   1 record DoublePairBox stampPart
//   2 record NearbyFilter checksumPart
//   3 record NearbySettings signaturePart

/**
 * Looks up what is near a point.
 */
public class ThreePartRecord extends FieldRecord<Messages.PhotoSizeBase> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x0e6cb17a);

    public ThreePartRecord() {
        super("rrr");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.PhotoSizeBase> parser() {
        return value -> Messages.readAs(ByteBuffer.wrap(value), Messages.PhotoSizeBase.class); // the map preview's size
    }

    public void setStampPart(Messages.DoublePairBox value) {
        assign(0, value);
    }

    public void setChecksumPart(Messages.NearbyFilter value) {
        assign(1, value);
    }

    public void setSignaturePart(Messages.NearbySettings value) {
        assign(2, value);
    }
}
