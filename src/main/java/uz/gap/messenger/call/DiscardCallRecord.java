package uz.gap.messenger.call;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

import codec.frame.Converter;
import codec.frame.FieldRecord;
import codec.frame.Int32Value;
import codec.frame.Messages;

// record DiscardCall (tag 0x78d4dec1)
//   1 record Stamp call (FileHeader: callId, accessHash)
//   2 int32 duration (seconds since the media connection was established, 0 if never)
//   3 record Frame3 reason (CallDiscardReasonAdapter.toProtocol)

/**
 * Leaves a call (hangs up, declines or cancels it). The reply is the PhoneCallDiscarded that the
 * call's other members also get as an update, naming this user.
 */
public class DiscardCallRecord extends FieldRecord<Messages.Payload> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x78d4dec1);

    public DiscardCallRecord() {
        super("rir");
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

    public void setDuration(int value) {
        assign(1, value);
    }

    public void setReason(Messages.Frame3 value) {
        assign(2, value);
    }
}
