/*
 * Encodes a chat-info request as one int64 field (spec "l") after the descriptor and parses the
 * reply bytes as a Messages.ChatInfo.
 */
package codec.frame;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record ChatInfo (tag 0xf5b17ba0)
//   1 int64 chatId

/**
 * Asks for a chat's full info.
 */
public class ChatInfoRecord extends FieldRecord<Messages.ChatInfo> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0xf5b17ba0);

    public ChatInfoRecord() {
        super("l");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.ChatInfo> parser() {
        return value -> Messages.ChatInfo.parse(ByteBuffer.wrap(value));
    }

    public void setChatId(long value) {
        // Index 0 is the only field; FieldValues stores the value as a Long.
        assign(0, value);
    }
}
