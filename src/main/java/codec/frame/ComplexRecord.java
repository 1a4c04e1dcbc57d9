/*
 * Holds a header record, a counter, a name string and a vector of tokens, written after the 4-byte
 * descriptor in that order and read back in the same order. length sums the descriptor and field
 * sizes, toBuffer allocates exactly that many bytes and copies each part in, and decodeFields
 * refills the fields from a buffer. header starts as null, so setHeader or a decode must run
 * before length or toBuffer.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record Complex (tag 1998660282)
//   1 record Header header
//   2 int32 counter
//   3 string name
//   4 vector<record Token> tokens

public class ComplexRecord extends ParsableRecord<Messages.Envelope> {

    public static final Int32Value DESCRIPTOR = new Int32Value(1998660282);  // 0x772122ba

    private Messages.Header header = null;
    private Int32Value counter = new Int32Value();
    private StringBytes name = new StringBytes();
    private VectorBuffer<Messages.Token> tokens = new VectorBuffer<>(Messages.Token::decode);

    @Override
    public Object parseFrom(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Envelope> parser() {
        return value -> Messages.Envelope.parse(ByteBuffer.wrap(value));
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    public BaseRecord decode(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    public int length() {
        return super.length()
                + header.length()
                + counter.length()
                + name.length()
                + tokens.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        // The head buffer is already flipped, so put copies its 4 descriptor bytes ahead of the
        // fields.
        ByteBuffer head = super.toBuffer();
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(head);
        buffer.put(header.toBuffer());
        buffer.put(counter.toBuffer());
        buffer.put(name.toBuffer());
        buffer.put(tokens.toBuffer());
        ((Buffer) buffer).flip();
        // The flip just before this leaves position 0 and limit at the bytes written, so the
        // caller can read the result straight away.
        return buffer;
    }

    public void setHeader(@Nonnull Messages.Header header) {
        this.header = header;
    }

    public void setCounter(int value) {
        this.counter.setValue(value);
    }

    public void setName(String value) {
        this.name.setText(value);
    }

    /** The names PeerRequests.editMessageRequest uses: counter holds the message id, name the text. */
    public void setMessageId(int value) { setCounter(value); }

    public void setText(String value) { setName(value); }

    public Messages.Header getHeader() { return header; }
    public int getCounter() { return counter.getValue(); }
    public String getName() { return name.getText(); }

    public ComplexRecord decodeFields(ByteBuffer buffer) {
        // BaseRecord.decode reads nothing, so the buffer must already be past the descriptor when
        // the header is read here.
        super.decode(buffer);
        header = Messages.Header.decode(buffer);
        counter = new Int32Value(buffer);
        name = new StringBytes(buffer);
        if (tokens == null) {
            tokens = new VectorBuffer<>(Messages.Token::decode, buffer);
        } else {
            // The existing vector is refilled in place and keeps the Token decoder it was built
            // with.
            tokens.decodeFrom(buffer);
        }
        return this;
    }
}
