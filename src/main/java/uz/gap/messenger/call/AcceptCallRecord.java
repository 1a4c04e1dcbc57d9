package uz.gap.messenger.call;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

import codec.frame.Converter;
import codec.frame.FieldRecord;
import codec.frame.Int32Value;
import codec.frame.Messages;

// record AcceptCall (tag 0x3bd2b4a5)
//   1 record Stamp call (FileHeader: callId, accessHash)

/**
 * Accepts an incoming call on this device. The reply is the PhoneCallConfirmed that the call's
 * other members also get as an update, naming this user.
 */
public class AcceptCallRecord extends FieldRecord<Messages.Payload> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x3bd2b4a5);

    public AcceptCallRecord() {
        super("r");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Payload> parser() {
        return value -> Messages.Payload.parse(ByteBuffer.wrap(value));
    }

    public void setCall(Messages.Stamp value) {
        assign(0, value);
    }
}
