package uz.gap.messenger.call;

import codec.frame.Messages;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CallDiscardReasonAdapter {

    public static final Companion Companion = new Companion(null);

    public static CallDiscardReason toDomain(Messages.Frame3 frame) {
        return Companion.toDomain(frame);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static CallDiscardReason toDomain(Messages.Frame3 frame) {
            // DISCONNECT is the default for any frame not matched below. That includes null and
            // HintSampleEntry, and toProtocol emits HintSampleEntry for both DISCONNECT and
            // UNKNOWN.
            CallDiscardReason callDiscardReason = CallDiscardReason.DISCONNECT;
            if (frame instanceof Messages.RawFrame) {
                callDiscardReason = CallDiscardReason.BUSY;
            } else if (frame instanceof Messages.CompactFrame) {
                callDiscardReason = CallDiscardReason.HANGUP;
            } else if (frame instanceof Messages.PaddedFrame) {
                callDiscardReason = CallDiscardReason.MISSED;
            } else if (!(frame instanceof Messages.HintSampleEntry) && (frame instanceof Messages.StubFrame)) {
                callDiscardReason = CallDiscardReason.MISSED_TIMEOUT;
            }
            return callDiscardReason;
        }

        public static Messages.Frame3 toProtocol(CallDiscardReason callDiscardReason) {
            // A null argument throws NullPointerException here, as any switch on an enum value
            // does.
            switch (callDiscardReason) {
                case MISSED:
                case MISSED_TIMEOUT:
                    return new Messages.PaddedFrame();
                case DISCONNECT:
                    break;
                case HANGUP:
                case REMOTE_HANGUP:
                    return new Messages.CompactFrame();
                case BUSY:
                    return new Messages.RawFrame();
                default:
                    break;
            }
            return new Messages.HintSampleEntry();
        }
    }
}
