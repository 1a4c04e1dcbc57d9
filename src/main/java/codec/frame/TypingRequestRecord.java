package codec.frame;

import javax.annotation.Nonnull;

// record TypingRequest (tag 0x7a3c5e21)
//   1 record Header header
//   2 record SendMessageActionBase action

/**
 * Tells a peer what the user is doing in the conversation (typing, recording, uploading): peer,
 * action. The server passes it on to the peer, or to each member of a chat, as UserTyping or
 * ChatUserTyping.
 */
public class TypingRequestRecord extends FieldRecord<Boolean> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x7a3c5e21);

    public TypingRequestRecord() {
        super("rr");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Boolean> parser() {
        return boolReply();
    }

    public void setHeader(Messages.Header value) {
        assign(0, value);
    }

    public void setAction(Messages.SendMessageActionBase value) {
        assign(1, value);
    }
}
