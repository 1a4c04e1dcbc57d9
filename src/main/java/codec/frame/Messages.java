/*
 * Defines each wire record as a Node subclass whose constructor fixes a descriptor and a spec
 * string with one letter per field, and keeps the values in a FieldValues that encodes and decodes
 * them in spec order. A static block makes one instance per TYPES entry to fill the descriptor
 * registry and the public id list, and stops class initialization if a descriptor repeats. Reading
 * runs readNode, which looks up the descriptor, builds a fresh node and decodes its fields; readAs
 * then narrows the result to the base type the caller asked for. Abstract bases name the
 * alternatives a field may hold, and field-less subclasses give a type a second name with alias
 * getters; the registry holds the subclass, so decoding returns it.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The protocol schema: every record type the client sends or receives, under one name.
 *
 * <p>Wire format, for requests, replies and pushed updates alike:
 * <ul>
 *   <li>Byte order is big-endian (ByteBuffer's default) for every number.</li>
 *   <li>int32: 4 bytes, two's complement. int64: 8 bytes. double: the 8 bytes of its IEEE 754 form.</li>
 *   <li>bool: 1 byte, 1 for true and 0 for false (any non-zero byte reads as true).</li>
 *   <li>string: int32 byte count, then that many bytes of UTF-8. bytes: int32 count, then the bytes.</li>
 *   <li>vector: int32 element count, then the elements. A vector of records holds each element with
 *       its own descriptor.</li>
 *   <li>record: int32 descriptor, then its fields in declaration order. There is no length prefix, no
 *       field tag and no optional field: every field is always written. A nested record is written
 *       whole, descriptor included.</li>
 *   <li>A descriptor is a signed int32; tags of 2^31 and above are stored as their two's-complement
 *       negative (the same bits). Each type below has its own descriptor; a type that stands under a
 *       second name (a subclass with no fields of its own) shares it.</li>
 *   <li>A request is one request record (the *Record classes and the other ParsableRecord subclasses).
 *       Its reply is one record of the parser's type, except that a Boolean reply is a bare bool and a
 *       List&lt;Integer&gt; reply a bare vector of int32. A pushed update is one Envelope record.</li>
 * </ul>
 * Int32Value, Int64Value, DoubleValue, BoolValue, StringBytes, BytesValue and VectorBuffer implement
 * these layouts; FieldValues applies them to a record's fields.
 *
 * <p>Static parse, decode or read on a type read the descriptor at the buffer's position, build the
 * type it names and read its fields; they fail when the record is not of the type asked for.
 */
public final class Messages {

    /**
     * Holds only nested types and static readers, so it is never instantiated.
     */
    private Messages() {}

    /** Base of every schema type: its descriptor and its field values, encoded as described above. */
    public abstract static class Node implements SizedBuffer, ValueParser {
        /**
         * Set once by the concrete class's constructor and never changed by decoding, so every
         * instance of one class carries the same value.
         */
        private final int descriptor;
        /**
         * Each node owns its own FieldValues; the getters and setters of the subclasses reach it
         * only through value and assign, by zero-based spec index.
         */
        private final FieldValues fields;

        /**
         * Subclasses pass a literal spec whose letters line up with their getter types: 'l' long,
         * 'i' int, 's' String, 'b' boolean, 'd' double, 'y' byte[], 'r' one nested record, 'v' a
         * list of records, 'L' and 'I' lists of Long and Integer. An empty spec gives a record
         * that is its descriptor alone.
         */
        protected Node(int descriptor, String spec) {
            this.descriptor = descriptor;
            this.fields = new FieldValues(spec);
        }

        public final int descriptor() {
            return descriptor;
        }

        /**
         * The generic result is unchecked: the cast happens at the caller, so a getter whose type
         * disagrees with what FieldValues holds at that index fails there with ClassCastException,
         * not here.
         */
        protected final <T> T value(int index) {
            return fields.get(index);
        }

        /**
         * The parameter is Object, so primitive setter arguments arrive boxed as Long, Integer,
         * Double or Boolean.
         */
        protected final void assign(int index, Object value) {
            fields.set(index, value);
        }

        @Override
        public int length() {
            // Four bytes of int32 descriptor plus the encoded fields: InputPeerForeign ("ll")
            // comes to 4 + 8 + 8 = 20 bytes, and a field-less type such as UpdatesTooLong to 4.
            return 4 + fields.length();
        }

        @Override
        public ByteBuffer toBuffer() {
            // Allocated at exactly length() bytes, so length() and the bytes actually written must
            // agree; writing past it makes the put calls throw BufferOverflowException.
            ByteBuffer buffer = ByteBuffer.allocate(length());
            // The descriptor goes first so that readNode can choose the class before any field is
            // read.
            buffer.put(new Int32Value(descriptor).toBuffer());
            // Fields follow in spec order with no tags or separators, so a reader can only find
            // each boundary by walking the same spec.
            fields.writeTo(buffer);
            ((Buffer) buffer).flip();
            // Returned after the flip above: position 0, limit at the end of the written bytes,
            // ready to be read or sent. The flip is called through Buffer because ByteBuffer
            // declares its own flip only on newer Java versions, and the cast keeps the call bound
            // to the method every version has.
            return buffer;
        }

        /** Reads the fields at the buffer's position; the descriptor must already be consumed. */
        public Node decodeFields(ByteBuffer buffer) {
            // Reads into this node's own FieldValues and returns the same instance, which lets
            // readNode build and fill a node in one expression; nothing here checks that the bytes
            // belong to this class.
            fields.readFrom(buffer);
            return this;
        }

        @Override
        public Object parseFrom(ByteBuffer buffer) {
            // Serves the ValueParser contract with the same precondition as decodeFields, that the
            // descriptor is already consumed; the result is this node, typed as Object.
            return decodeFields(buffer);
        }

        /**
         * Accepts any registered type. Static methods are hidden rather than overridden, so a base
         * without its own parse, such as Header, reaches this one through Header.parse and gets an
         * unchecked Node back.
         */
        public static Node parse(ByteBuffer buffer) {
            return readNode(buffer);
        }

        /**
         * Same as parse; Header, Token, Stamp and Attribute redeclare decode with a type check,
         * and on other bases the name falls through to this unchecked one.
         */
        public static Node decode(ByteBuffer buffer) {
            return readNode(buffer);
        }

        /**
         * Same as parse; ProfilePhoto is the one base that redeclares read with a type check.
         */
        public static Node read(ByteBuffer buffer) {
            return readNode(buffer);
        }

        @Override
        public boolean equals(Object other) {
            // Needs the same runtime class and equal field values; the descriptor is not compared
            // because one class always has one descriptor. A CompactHeader built by hand and the
            // UpdateShort that readNode makes from its bytes are therefore not equal.
            return other != null && other.getClass() == getClass() && fields.equals(((Node) other).fields);
        }

        @Override
        public int hashCode() {
            // Mixes in the descriptor; equal nodes share a class and therefore a descriptor, which
            // keeps this consistent with equals.
            return 31 * descriptor + fields.hashCode();
        }

        @Override
        public String toString() {
            // Class name followed by the field list's own text; a decoded record shows its
            // registered name, UpdateShort rather than CompactHeader.
            return getClass().getSimpleName() + fields;
        }
    }

    /**
     * The constructor references in TYPES fit make(); each call returns a new node, so two decoded
     * records never share a FieldValues.
     */
    private interface Factory {
        Node make();
    }

    /** Every decodable type: one per descriptor (where a type has a second name, the subclass). */
    private static final Factory[] TYPES = {
            ExtendedEntry::new, UpdateShort::new, UpdateShortCombined::new, UpdatesCombined::new, Updates::new,
            UpdateShortMessage::new, UpdateShortChatMessage::new, UserInteraction::new, UpdatesTooLong::new, InputPeerSelf::new,
            InputPeerContact::new, InputPeerForeign::new, InputPeerChat::new, InputUserSelf::new, BlockPadding::new,
            BlockIndex::new, Token::new, BundleT::new, BinaryBlob::new, BundleN::new,
            EmptyTrailer::new, FileHeader::new, BareSection::new, TextMedia::new, PhotoMedia::new,
            VideoMedia::new, AudioMedia::new, DoubleHolderBox::new, LongPairVideoBox::new, LongPairSampleBox::new,
            DoublePairBox::new, NameBox2::new, ComplexSegment::new, UrlSegment::new, SimpleSegment::new,
            MetaSection::new, IndexSection::new, CompositeSegment::new, NearbyFilter::new, NearbySettings::new,
            InputPhoneContact::new, EmptyBox::new, SampleSizes::new, ChunkOffsets::new, SampleToChunk::new,
            SampleTable::new, PayloadChunk::new, SentCode::new, AuthAuthorization::new, PlainRoot::new,
            ChatFull::new, ContactsContacts::new, ContactsImportedContacts::new, Frame::new, HistoryPage::new,
            MultiRoot::new, ShortRoot::new, Dialog::new, NearbyResult::new, MessageList::new,
            IndexedRoot::new, LinkedRoot::new, Handle::new, Ticket::new, ExtendedArchive::new,
            Archive::new, DescriptorBlock::new, FileDownload::new, JoinedFile::new, PeerUser::new,
            PeerChat::new, PeerChannel::new, MessageEmpty::new, Message::new, MessageReply::new,
            MessageForwarded::new, MessageService::new, MessageMediaEmpty::new, MessageMediaPhoto::new, MessageMediaVideo::new,
            MessageMediaAudio::new, MessageMediaContact::new, MessageMediaUserContact::new, MessageMediaGeo::new, GeoPoint::new,
            Photo::new, PhotoSize::new, PhotoCachedSize::new, FileLocation::new, Video::new,
            Audio::new, SampleSizeBox::new, CreationTimeBox::new, DurationBox::new, SampleDescriptionBox::new,
            NameBox::new, SampleTableBox::new, UserContact::new, UserRequest::new,
            UserForeign::new, UserProfile::new, UserStatusOnline::new, UserStatusOffline::new, UserStatusRecently::new,
            UserStatusLastWeek::new, UserStatusLastMonth::new, ProfilePhotoEmpty::new, Summary::new, ChatPhotoEmpty::new,
            ChatPhoto::new, HandlerBox::new, ItemNodeS::new, ItemNodeX::new, ItemNodeZ::new,
            ChatParticipants::new, ChatParticipant::new, UpdateNewMessage::new, UpdateMessageContent::new, UpdateEditMessage::new,
            TagCounterBox::new, UpdateReadInbox::new, UpdateReadOutbox::new, UpdateDeleteMessages::new, UpdateChatParticipants::new,
            UpdateChatParticipantAdd::new, UpdateChatParticipantDelete::new, UpdateUserStatus::new, UpdateUserName::new, UpdateUserPhoto::new,
            UpdateContactRegistered::new, UpdateContactLink::new, UpdateNewSession::new, UpdateSessionChanged::new, UpdateServiceNotification::new,
            UpdatePeerNotification::new, FinalBlock::new, UserTyping::new, ChatUserTyping::new, TypingAction::new,
            RecordVideoAction::new, UploadVideoAction::new, UploadPhotoAction::new, RecordAudioAction::new, UploadAudioAction::new,
            UploadDocumentAction::new, GeoLocationAction::new, ChooseContactAction::new, Container::new, Footer2::new,
            ListEnvelope::new, NameEntry::new, StringEntry::new, TripleEntry::new, PhoneCallDiscarded::new,
            Index2::new, PhoneCallConfirmed::new, Catalog::new, PhoneCallSignaling::new, ListChunk::new,
            LabelChunk::new, TextChunk::new, EmptyChunk::new, TagWithValue::new, RawFrame::new,
            CompactFrame::new, PaddedFrame::new, HintSampleEntry::new, StubFrame::new,
            ContactMedia::new,
    };

    /**
     * Declared above the static block because static initializers run in source order; placed
     * below it, the block would put into a null map. It is only read after class initialization,
     * which completes before any thread can use Messages, so every reader sees it filled.
     */
    private static final Map<Integer, Factory> BY_DESCRIPTOR = new HashMap<>();

    /** Every descriptor of the schema as an unsigned 32-bit value, in declaration order. */
    public static final List<Long> typeIds;

    static {
        // Gathered in TYPES order, the same order in which BY_DESCRIPTOR is filled.
        List<Long> ids = new ArrayList<>();
        for (Factory factory : TYPES) {
            // A throwaway instance per factory, made only to learn its descriptor; it is not kept.
            int descriptor = factory.make().descriptor();
            // put returns the previous factory when a descriptor repeats. A field-less subclass
            // shares its parent's descriptor, which is why only one of each such pair appears in
            // TYPES; listing both would throw here, and the failure surfaces as
            // ExceptionInInitializerError on the first use of Messages.
            if (BY_DESCRIPTOR.put(descriptor, factory) != null) {
                throw new IllegalStateException("descriptor used twice: " + Integer.toHexString(descriptor));
            }
            // Masking keeps the id unsigned: a descriptor held as the int -1 (bits 0xFFFFFFFF) is
            // listed as 4294967295, not -1.
            ids.add(descriptor & 0xFFFFFFFFL);
        }
        // Read-only view, so callers cannot add to, remove from or reorder the published ids.
        typeIds = Collections.unmodifiableList(ids);
    }

    /** Reads one record of any schema type at the buffer's position, descriptor first. */
    public static Node readNode(ByteBuffer buffer) {
        // The int32 at the buffer's position is the descriptor that chooses the class.
        int descriptor = new Int32Value(buffer).getValue();
        Factory factory = BY_DESCRIPTOR.get(descriptor);
        // An unknown descriptor stops decoding before any field is read; Integer.toHexString
        // prints the raw bits, so -1 shows as ffffffff.
        if (factory == null) {
            throw new IllegalArgumentException("unknown descriptor 0x" + Integer.toHexString(descriptor));
        }
        // Always a fresh instance of the registered class, so where a type has a second name the
        // result is the subclass, never the parent.
        return factory.make().decodeFields(buffer);
    }

    /** Reads one record and checks that it is a T. */
    public static <T extends Node> T readAs(ByteBuffer buffer, Class<T> type) {
        // The whole record is decoded before its class is checked, so a mismatch is found only
        // after its fields have been read.
        Node node = readNode(buffer);
        // isInstance accepts subclasses: asking for CompactHeader is satisfied by the UpdateShort
        // that readNode builds, and asking for Envelope by any of the update containers.
        if (!type.isInstance(node)) {
            throw new IllegalArgumentException(node.getClass().getSimpleName() + " is not a " + type.getSimpleName());
        }
        return type.cast(node);
    }

    // Timeline and update envelopes

    public abstract static class Envelope extends Node {
        protected Envelope(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * Checked reader for pushed updates; the eight subclasses below (CompactHeader, Catalog2,
         * CatalogQ, FlagHeader, RecordBlock, Query, UserInteraction, UpdatesTooLong) pass, six of
         * them decoded as their registered alias.
         */
        public static Envelope parse(ByteBuffer buffer) { return readAs(buffer, Envelope.class); }
    }
    /**
     * Type of the nested timeline slots in the containers below; ExtendedEntry is the one concrete
     * Timeline in this schema.
     */
    public abstract static class Timeline extends Node { protected Timeline(int descriptor, String spec) { super(descriptor, spec); } }
    public static class ExtendedEntry extends Timeline {
        /**
         * "li": an int64 then an int32, 4 + 8 + 4 = 16 bytes with the descriptor.
         */
        public ExtendedEntry() { super(0x528ce265, "li"); }
        public long getCounter() { return value(0); } public void setCounter(long value) { assign(0, value); }
        public int getTag() { return value(1); } public void setTag(int value) { assign(1, value); }
    }
    public static class CompactHeader extends Envelope {
        /**
         * Two nested records, each written whole with its own descriptor; with an update record of
         * N bytes and an ExtendedEntry as config the total is 4 + N + 16.
         */
        public CompactHeader() { super(0xedbbdcea, "rr"); }
        public AbstractFullBox getUpdate() { return value(0); } public void setUpdate(AbstractFullBox value) { assign(0, value); }
        public Timeline getConfig() { return value(1); } public void setConfig(Timeline value) { assign(1, value); }
    }
    /**
     * Registered for CompactHeader's descriptor; adds only getTimeline, which returns the same
     * slot-1 record as getConfig.
     */
    public static class UpdateShort extends CompactHeader {
        public Timeline getTimeline() { return getConfig(); }
    }
    public static class Catalog2 extends Envelope {
        /**
         * "rvvr": the two vectors hold records of any subtype, so chats may mix ItemBlock kinds
         * and users Chunk4 kinds; an empty vector still costs its 4-byte count.
         */
        public Catalog2() { super(0x0b00245a, "rvvr"); }
        public AbstractFullBox getUpdate() { return value(0); } public void setUpdate(AbstractFullBox value) { assign(0, value); }
        public List<ItemBlock> getChats() { return value(1); } public void setChats(List<ItemBlock> value) { assign(1, value); }
        public List<Chunk4> getUsers() { return value(2); } public void setUsers(List<Chunk4> value) { assign(2, value); }
        public Timeline getConfig() { return value(3); } public void setConfig(Timeline value) { assign(3, value); }
    }
    /**
     * Decoded in Catalog2's place; getTimeline reads slot 3, the same record as getConfig.
     */
    public static class UpdateShortCombined extends Catalog2 {
        public Timeline getTimeline() { return getConfig(); }
    }
    public static class CatalogQ extends Envelope {
        /**
         * "vvvrr": two Timeline slots, at indices 3 and 4; with three empty vectors and two
         * ExtendedEntry records this is 4 + 3 × 4 + 2 × 16 = 48 bytes.
         */
        public CatalogQ() { super(0xdfbb14b8, "vvvrr"); }
        public List<AbstractFullBox> getUpdates() { return value(0); } public void setUpdates(List<AbstractFullBox> value) { assign(0, value); }
        public List<ItemBlock> getChats() { return value(1); } public void setChats(List<ItemBlock> value) { assign(1, value); }
        public List<Chunk4> getUsers() { return value(2); } public void setUsers(List<Chunk4> value) { assign(2, value); }
        public Timeline getPrimaryConfig() { return value(3); } public void setPrimaryConfig(Timeline value) { assign(3, value); }
        public Timeline getSecondaryConfig() { return value(4); } public void setSecondaryConfig(Timeline value) { assign(4, value); }
    }
    public static class UpdatesCombined extends CatalogQ {
        /**
         * Returns slot 4, the secondary config, not the primary at slot 3.
         */
        public Timeline getTimeline() { return getSecondaryConfig(); }
    }
    public static class FlagHeader extends Envelope {
        /**
         * CatalogQ's layout without the second Timeline; slot 1 is called tags here and chats in
         * Updates.
         */
        public FlagHeader() { super(0x4035b33b, "vvvr"); }
        public List<AbstractFullBox> getUpdates() { return value(0); } public void setUpdates(List<AbstractFullBox> value) { assign(0, value); }
        public List<ItemBlock> getTags() { return value(1); } public void setTags(List<ItemBlock> value) { assign(1, value); }
        public List<Chunk4> getUsers() { return value(2); } public void setUsers(List<Chunk4> value) { assign(2, value); }
        public Timeline getConfig() { return value(3); } public void setConfig(Timeline value) { assign(3, value); }
    }
    public static class Updates extends FlagHeader {
        /**
         * Both aliases read existing slots: getChats returns slot 1 and getTimeline slot 3.
         */
        public List<ItemBlock> getChats() { return getTags(); }
        public Timeline getTimeline() { return getConfig(); }
    }
    public static class RecordBlock extends Envelope {
        /**
         * "ilsir": with an empty message and an ExtendedEntry as index the record is 4 + 4 + 8 + 4
         * + 4 + 16 = 40 bytes; a non-empty message adds its UTF-8 byte count.
         */
        public RecordBlock() { super(0x7cd4d63e, "ilsir"); }
        public int getId() { return value(0); } public void setId(int value) { assign(0, value); }
        public long getUserId() { return value(1); } public void setUserId(long value) { assign(1, value); }
        public String getMessage() { return value(2); } public void setMessage(String value) { assign(2, value); }
        public int getDate() { return value(3); } public void setDate(int value) { assign(3, value); }
        public Timeline getIndex() { return value(4); } public void setIndex(Timeline value) { assign(4, value); }
    }
    public static class UpdateShortMessage extends RecordBlock {
        /**
         * Registered for RecordBlock's descriptor; getTimeline is slot 4, the same record as
         * getIndex.
         */
        public Timeline getTimeline() { return getIndex(); }
    }
    public static class Query extends Envelope {
        /**
         * One more int64 than RecordBlock before the message, so the later slots shift by one:
         * date is slot 4 and the Timeline slot 5.
         */
        public Query() { super(0xe57c9aef, "illsir"); }
        public int getId() { return value(0); } public void setId(int value) { assign(0, value); }
        public long getFromId() { return value(1); } public void setFromId(long value) { assign(1, value); }
        public long getChatId() { return value(2); } public void setChatId(long value) { assign(2, value); }
        public String getMessage() { return value(3); } public void setMessage(String value) { assign(3, value); }
        public int getDate() { return value(4); } public void setDate(int value) { assign(4, value); }
        public Timeline getIndex() { return value(5); } public void setIndex(Timeline value) { assign(5, value); }
    }
    public static class UpdateShortChatMessage extends Query {
        /**
         * Registered in Query's place; getTimeline returns slot 5.
         */
        public Timeline getTimeline() { return getIndex(); }
    }
    public static class UserInteraction extends Envelope {
        /**
         * Wraps a single update after an int32, unlike the vector-based containers above.
         */
        public UserInteraction() { super(0xfdf87a7a, "ir"); }
        public int getTimestamp() { return value(0); } public void setTimestamp(int value) { assign(0, value); }
        public AbstractFullBox getUpdate() { return value(1); } public void setUpdate(AbstractFullBox value) { assign(1, value); }
    }
    public static class UpdatesTooLong extends Envelope {
        /**
         * No fields: the whole record is its 4-byte descriptor.
         */
        public UpdatesTooLong() { super(0x36db80bb, ""); }
    }

    // Input peers and users

    public abstract static class Header extends Node {
        protected Header(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * Checked reader under the name decode; Header.parse still resolves to Node.parse, which
         * skips the check.
         */
        public static Header decode(ByteBuffer buffer) { return readAs(buffer, Header.class); }
    }
    /**
     * No readers of its own, so InputPeerBase.decode is Header.decode and checks only for Header,
     * not for an input peer.
     */
    public abstract static class InputPeerBase extends Header { protected InputPeerBase(int descriptor, String spec) { super(descriptor, spec); } }
    public static class InputPeerSelf extends InputPeerBase {
        /**
         * Four bytes, descriptor only; the other three input peers add one or two int64 fields.
         */
        public InputPeerSelf() { super(0x1abc18a2, ""); }
    }
    public static class InputPeerContact extends InputPeerBase {
        public InputPeerContact() { super(0x73496872, "l"); }
        public long getUserId() { return value(0); } public void setUserId(long value) { assign(0, value); }
    }
    public static class InputPeerForeign extends InputPeerBase {
        /**
         * Two int64, user id then access hash, 20 bytes in all.
         */
        public InputPeerForeign() { super(0xfbd9606a, "ll"); }
        public long getUserId() { return value(0); } public void setUserId(long value) { assign(0, value); }
        public long getAccessHash() { return value(1); } public void setAccessHash(long value) { assign(1, value); }
    }
    public static class InputPeerChat extends InputPeerBase {
        /**
         * Same "l" layout as InputPeerContact; only the descriptor tells the two apart.
         */
        public InputPeerChat() { super(0x046ad36b, "l"); }
        public long getChatId() { return value(0); } public void setChatId(long value) { assign(0, value); }
    }
    public abstract static class Item extends Node {
        protected Item(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * Item checks under the name parse; Item.decode would resolve to Node.decode and skip the
         * check.
         */
        public static Item parse(ByteBuffer buffer) { return readAs(buffer, Item.class); }
    }
    /**
     * Parent of the three input-user records, whose shapes match the input peers but sit under
     * Item, so Header.decode rejects them and Item.parse accepts them.
     */
    public abstract static class InputUserBase extends Item { protected InputUserBase(int descriptor, String spec) { super(descriptor, spec); } }
    public static class InputUserSelf extends InputUserBase {
        public InputUserSelf() { super(0x5652bf32, ""); }
    }
    public static class BlockPadding extends InputUserBase {
        /**
         * Same "l" layout as InputPeerContact, 12 bytes, under another descriptor.
         */
        public BlockPadding() { super(0x62e57362, "l"); }
        public long getId() { return value(0); } public void setId(long value) { assign(0, value); }
    }
    public static class BlockIndex extends InputUserBase {
        /**
         * Same "ll" layout as InputPeerForeign, 20 bytes.
         */
        public BlockIndex() { super(0x95a469b5, "ll"); }
        public long getId() { return value(0); } public void setId(long value) { assign(0, value); }
        public long getAccessHash() { return value(1); } public void setAccessHash(long value) { assign(1, value); }
    }

    // Request parts

    public static class Token extends Node {
        public Token() { super(0x9ef68e3f, ""); }
        /**
         * Checks for Token itself rather than a base, so a record of any other type fails.
         */
        public static Token decode(ByteBuffer buffer) { return readAs(buffer, Token.class); }
    }
    public abstract static class Count extends Node {
        protected Count(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * Checked reader for the two Count alternatives, PhotoParams (decoded as BundleT) and
         * BinaryBlob.
         */
        public static Count parse(ByteBuffer buffer) { return readAs(buffer, Count.class); }
    }
    public static class PhotoParams extends Count {
        /**
         * Its descriptor is registered to BundleT, so reading one yields a BundleT; a PhotoParams
         * built directly writes the same 4 bytes.
         */
        public PhotoParams() { super(0x3e976f39, ""); }
    }
    public static class BundleT extends PhotoParams {}
    public static class BinaryBlob extends Count {
        /**
         * The other Count alternative, also descriptor only.
         */
        public BinaryBlob() { super(0xe2848656, ""); }
    }
    public abstract static class Flag extends Node {
        protected Flag(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * Checked reader for LongPairMediaBox (decoded as BundleN) and EmptyTrailer.
         */
        public static Flag parse(ByteBuffer buffer) { return readAs(buffer, Flag.class); }
    }
    public static class LongPairMediaBox extends Flag {
        /**
         * "ll": 20 bytes with the descriptor; read back under this descriptor it becomes a
         * BundleN.
         */
        public LongPairMediaBox() { super(0x397f920b, "ll"); }
        public long getFirst() { return value(0); } public void setFirst(long value) { assign(0, value); }
        public void addFirst(long value) { assign(0, value); }
        public long getSecond() { return value(1); } public void setSecond(long value) { assign(1, value); }
        public void addSecond(long value) { assign(1, value); }
    }
    /**
     * Registered for LongPairMediaBox's descriptor; adds nothing, so it encodes exactly as its
     * parent.
     */
    public static class BundleN extends LongPairMediaBox {}
    public static class EmptyTrailer extends Flag {
        /**
         * Flag's descriptor-only alternative, 4 bytes.
         */
        public EmptyTrailer() { super(0x340c7ae6, ""); }
    }
    public abstract static class Stamp extends Node {
        protected Stamp(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * Checked reader for Stamp; FileHeader is its one concrete type.
         */
        public static Stamp decode(ByteBuffer buffer) { return readAs(buffer, Stamp.class); }
    }
    public static class FileHeader extends Stamp {
        /**
         * "ll" again, 20 bytes, registered directly, so a decoded one is this class.
         */
        public FileHeader() { super(0x0638f28c, "ll"); }
        public long getTag() { return value(0); } public void setTag(long value) { assign(0, value); }
        public void addTag(long value) { assign(0, value); }
        public long getValue() { return value(1); } public void setValue(long value) { assign(1, value); }
        public void addValue(long value) { assign(1, value); }
    }
    public abstract static class Attribute extends Node {
        protected Attribute(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * Checked reader for Attribute; BareSection is its one concrete type, 4 bytes.
         */
        public static Attribute decode(ByteBuffer buffer) { return readAs(buffer, Attribute.class); }
    }
    public static class BareSection extends Attribute {
        public BareSection() { super(0xe27aa70d, ""); }
    }
    /**
     * No reader of its own, so Media.parse is Node.parse; six concrete types extend it and are
     * told apart by descriptor alone.
     */
    public abstract static class Media extends Node { protected Media(int descriptor, String spec) { super(descriptor, spec); } }
    public static class TextMedia extends Media {
        /**
         * "sss": three length-prefixed strings; with "a", "" and "bc" it takes 4 + 5 + 4 + 6 = 19
         * bytes.
         */
        public TextMedia() { super(0x73470285, "sss"); }
        public String getText() { return value(0); } public void setText(String value) { assign(0, value); }
        public String getMarkup() { return value(1); } public void setMarkup(String value) { assign(1, value); }
        public String getExtra() { return value(2); } public void setExtra(String value) { assign(2, value); }
    }
    public static class PhotoMedia extends Media {
        /**
         * A nested LongPairMediaBox; read from bytes it arrives as BundleN, which the getter's
         * type still accepts.
         */
        public PhotoMedia() { super(0x38a44f37, "r"); }
        public LongPairMediaBox getMedia() { return value(0); } public void setMedia(LongPairMediaBox value) { assign(0, value); }
    }
    public static class VideoMedia extends Media {
        /**
         * The media wrappers each hold one nested record written whole, so a wrapper is 4 bytes
         * larger than its payload; around a LongPairVideoBox that is 4 + 20 = 24.
         */
        public VideoMedia() { super(0xbe02a01f, "r"); }
        public LongPairVideoBox getVideo() { return value(0); } public void setVideo(LongPairVideoBox value) { assign(0, value); }
    }
    public static class AudioMedia extends Media {
        /**
         * Nests a LongPairSampleBox, also 20 bytes, for 24 in all.
         */
        public AudioMedia() { super(0xf624e19f, "r"); }
        public LongPairSampleBox getSampleTable() { return value(0); } public void setSampleTable(LongPairSampleBox value) { assign(0, value); }
    }
    public static class DoubleHolderBox extends Media {
        /**
         * A DoublePairBox is 4 + 8 + 8 = 20 bytes, so this wrapper takes 24.
         */
        public DoubleHolderBox() { super(0xaf1cefda, "r"); }
        public DoublePairBox getDoubleBox() { return value(0); } public void setDoubleBox(DoublePairBox value) { assign(0, value); }
    }
    /** A contact card to send: the user behind it (0 for none), the name and the phone number. */
    public static class ContactMedia extends Media {
        /**
         * Same "lsss" layout as MessageMediaUserContact but a Media rather than a
         * MessageMediaBase, with its own descriptor, so readAs never takes one for the other.
         */
        public ContactMedia() { super(0x02f85286, "lsss"); }
        public long getUserId() { return value(0); } public void setUserId(long value) { assign(0, value); }
        public String getFirstName() { return value(1); } public void setFirstName(String value) { assign(1, value); }
        public String getLastName() { return value(2); } public void setLastName(String value) { assign(2, value); }
        public String getPhoneNumber() { return value(3); } public void setPhoneNumber(String value) { assign(3, value); }
    }
    public static class LongPairVideoBox extends Node {
        /**
         * Same "ll" shape as LongPairMediaBox but extends Node directly, so Flag.parse rejects it.
         */
        public LongPairVideoBox() { super(0xfa214f30, "ll"); }
        public long getFirst() { return value(0); } public void setFirst(long value) { assign(0, value); }
        public void addFirst(long value) { assign(0, value); }
        public long getSecond() { return value(1); } public void setSecond(long value) { assign(1, value); }
        public void addSecond(long value) { assign(1, value); }
    }
    public static class LongPairSampleBox extends Node {
        /**
         * Same layout again under another descriptor; AudioMedia nests this one.
         */
        public LongPairSampleBox() { super(0xba5d3313, "ll"); }
        public long getFirst() { return value(0); } public void setFirst(long value) { assign(0, value); }
        public void addFirst(long value) { assign(0, value); }
        public long getSecond() { return value(1); } public void setSecond(long value) { assign(1, value); }
        public void addSecond(long value) { assign(1, value); }
    }
    public static class DoublePairBox extends Node {
        /**
         * "dd": two IEEE 754 doubles, 20 bytes with the descriptor, the same layout as GeoPoint
         * under another descriptor.
         */
        public DoublePairBox() { super(0x2a7127fe, "dd"); }
        public double getFirst() { return value(0); } public void setFirst(double value) { assign(0, value); }
        public void addFirst(double value) { assign(0, value); }
        public double getSecond() { return value(1); } public void setSecond(double value) { assign(1, value); }
        public void addSecond(double value) { assign(1, value); }
    }
    public static class NameBox2 extends Node {
        /**
         * "is": int32 then string; count 1 with name "ab" gives 4 + 4 + 6 = 14 bytes.
         */
        public NameBox2() { super(0xcceb128b, "is"); }
        public int getCount() { return value(0); } public void setCount(int value) { assign(0, value); }
        public String getName() { return value(1); } public void setName(String value) { assign(1, value); }
    }
    /**
     * Three descriptor-only alternatives; the 4-byte descriptor alone selects the filter, as in
     * the detail slot of MeasureRecord's request.
     */
    public abstract static class MediaFilter extends Node { protected MediaFilter(int descriptor, String spec) { super(descriptor, spec); } }
    public static class ComplexSegment extends MediaFilter {
        public ComplexSegment() { super(0x65f52224, ""); }
    }
    public static class UrlSegment extends MediaFilter {
        public UrlSegment() { super(0xaff6685a, ""); }
    }
    public static class SimpleSegment extends MediaFilter {
        public SimpleSegment() { super(0x0bcadaeb, ""); }
    }
    /**
     * Two descriptor-only alternatives, MetaSection and IndexSection, each 4 bytes.
     */
    public abstract static class Section extends Node { protected Section(int descriptor, String spec) { super(descriptor, spec); } }
    public static class MetaSection extends Section {
        public MetaSection() { super(0x8f3984c1, ""); }
    }
    public static class IndexSection extends Section {
        public IndexSection() { super(0x1a5280f9, ""); }
    }
    public static class CompositeSegment extends Node {
        /**
         * A single bool after the descriptor, 5 bytes in all.
         */
        public CompositeSegment() { super(0x1388cb65, "b"); }
        public boolean getFlag() { return value(0); } public void setFlag(boolean value) { assign(0, value); }
    }
    public static class NearbyFilter extends Node {
        /**
         * Descriptor only, like NearbySettings below.
         */
        public NearbyFilter() { super(0x41e0d550, ""); }
    }
    public static class NearbySettings extends Node {
        public NearbySettings() { super(0xadffc597, ""); }
    }
    public static class ContactEntry extends Node {
        /**
         * "isss": ListFlagRecord sends a vector of these; client id 7 with three empty strings
         * takes 4 + 4 + 3 × 4 = 20 bytes per element.
         */
        public ContactEntry() { super(0x870b9b68, "isss"); }
        public int getClientId() { return value(0); } public void setClientId(int value) { assign(0, value); }
        public String getFirstName() { return value(1); } public void setFirstName(String value) { assign(1, value); }
        public String getLastName() { return value(2); } public void setLastName(String value) { assign(2, value); }
        public String getPhone() { return value(3); } public void setPhone(String value) { assign(3, value); }
    }
    /**
     * Registered for ContactEntry's descriptor, so a decoded entry is an InputPhoneContact;
     * ListFlagRecord.setEntries takes a list of either through its wildcard type.
     */
    public static class InputPhoneContact extends ContactEntry {}
    public abstract static class InputFileMetadataBase extends Node { protected InputFileMetadataBase(int descriptor, String spec) { super(descriptor, spec); } }
    /**
     * The one InputFileMetadataBase, descriptor only.
     */
    public static class EmptyBox extends InputFileMetadataBase {
        public EmptyBox() { super(0x30dc4dd5, ""); }
    }
    public abstract static class InputFileLocationBase extends Node {
        protected InputFileLocationBase(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * The getters live on the base and read slots 0 and 1, so each subclass must pass a spec
         * starting with two 'l' letters; the four below all pass "ll".
         */
        public long getFirstValue() { return value(0); } public void setFirstValue(long value) { assign(0, value); }
        public long getSecondValue() { return value(1); } public void setSecondValue(long value) { assign(1, value); }
    }
    public static class SampleSizes extends InputFileLocationBase {
        /**
         * Four records of one 20-byte shape, told apart by descriptor alone.
         */
        public SampleSizes() { super(0x10d075ec, "ll"); }
    }
    public static class ChunkOffsets extends InputFileLocationBase {
        public ChunkOffsets() { super(0x102a8de2, "ll"); }
    }
    public static class SampleToChunk extends InputFileLocationBase {
        public SampleToChunk() { super(0xfb4b668e, "ll"); }
    }
    public static class SampleTable extends InputFileLocationBase {
        public SampleTable() { super(0x50677dc3, "ll"); }
    }
    public static class PayloadChunk extends Node {
        /**
         * "liss": int64, int32 and two strings; with both strings empty, 4 + 8 + 4 + 4 + 4 = 24
         * bytes.
         */
        public PayloadChunk() { super(0x43751844, "liss"); }
        public long getTimestamp() { return value(0); } public void setTimestamp(long value) { assign(0, value); }
        public int getCount() { return value(1); } public void setCount(int value) { assign(1, value); }
        public String getLabel() { return value(2); } public void setLabel(String value) { assign(2, value); }
        public String getText() { return value(3); } public void setText(String value) { assign(3, value); }
    }

    // Replies

    public static class SentCode extends Node {
        /**
         * "sib": string, int32, bool; a 16-byte hash gives 4 + 20 + 4 + 1 = 29 bytes.
         */
        public SentCode() { super(0xafca2091, "sib"); }
        public String getHash() { return value(0); } public void setHash(String value) { assign(0, value); }
        /** Seconds the code stays valid (and until a new one may be asked for). */
        public int getTimeout() { return value(1); } public void setTimeout(int value) { assign(1, value); }
        public boolean getPhoneRegistered() { return value(2); } public void setPhoneRegistered(boolean value) { assign(2, value); }
        /**
         * Checks for SentCode itself, so a reply of any other record type throws.
         */
        public static SentCode parse(ByteBuffer buffer) { return readAs(buffer, SentCode.class); }
    }
    public abstract static class AuthFrame extends Node {
        protected AuthFrame(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * Checked reader for AuthFrame; AuthAuthorization is its one concrete type.
         */
        public static AuthFrame parse(ByteBuffer buffer) { return readAs(buffer, AuthFrame.class); }
    }
    public static class AuthAuthorization extends AuthFrame {
        /**
         * The user record nests whole and decodes to whichever Chunk4 subtype its descriptor
         * names; the UserSelf layout comes back as UserProfile.
         */
        public AuthAuthorization() { super(0x43f3994d, "r"); }
        public Chunk4 getUser() { return value(0); } public void setUser(Chunk4 value) { assign(0, value); }
    }
    public abstract static class ChatInfo extends Node {
        protected ChatInfo(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * Checked reader for ChatInfo; PlainRoot is its one concrete type.
         */
        public static ChatInfo parse(ByteBuffer buffer) { return readAs(buffer, ChatInfo.class); }
    }
    public static class PlainRoot extends ChatInfo {
        /**
         * A full chat record first, then two vectors; ChatFull itself nests a participants record,
         * so the reply is three records deep.
         */
        public PlainRoot() { super(0xa0a5b9ba, "rvv"); }
        public ChatFull getFullChat() { return value(0); } public void setFullChat(ChatFull value) { assign(0, value); }
        public List<ItemBlock> getChats() { return value(1); } public void setChats(List<ItemBlock> value) { assign(1, value); }
        public List<Chunk4> getUsers() { return value(2); } public void setUsers(List<Chunk4> value) { assign(2, value); }
    }
    public static class ChatFull extends Node {
        /**
         * One nested ChatParticipantsBase; ChatParticipants is the one concrete form.
         */
        public ChatFull() { super(0xd49a2697, "r"); }
        public ChatParticipantsBase getParticipants() { return value(0); } public void setParticipants(ChatParticipantsBase value) { assign(0, value); }
    }
    public abstract static class AbstractRootBase extends Node {
        protected AbstractRootBase(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * ListFlagRecord's reply goes through this check; ContactsContacts and
         * ContactsImportedContacts share the "v" layout and differ only by descriptor.
         */
        public static AbstractRootBase parse(ByteBuffer buffer) { return readAs(buffer, AbstractRootBase.class); }
    }
    public static class ContactsContacts extends AbstractRootBase {
        /**
         * A vector of user records; empty, the reply is 4 + 4 = 8 bytes.
         */
        public ContactsContacts() { super(0x23e9e178, "v"); }
        public List<Chunk4> getUsers() { return value(0); } public void setUsers(List<Chunk4> value) { assign(0, value); }
    }
    public static class ContactsImportedContacts extends AbstractRootBase {
        public ContactsImportedContacts() { super(0xf92a1f3f, "v"); }
        public List<Chunk4> getUsers() { return value(0); } public void setUsers(List<Chunk4> value) { assign(0, value); }
    }
    public static class Frame extends Node {
        public Frame() { super(0x743913c9, "v"); }
        public List<Chunk4> getUsers() { return value(0); } public void setUsers(List<Chunk4> value) { assign(0, value); }
        /**
         * Same "v" layout as the two contacts replies but not an AbstractRootBase, so it has its
         * own parse checking for Frame.
         */
        public static Frame parse(ByteBuffer buffer) { return readAs(buffer, Frame.class); }
    }
    public static class HistoryPage extends Node {
        public HistoryPage() { super(0x9160d2fc, ""); }
        /**
         * A reply that is only its 4-byte descriptor; parse confirms the type and yields no data.
         */
        public static HistoryPage parse(ByteBuffer buffer) { return readAs(buffer, HistoryPage.class); }
    }
    public abstract static class Dialogs extends Node {
        protected Dialogs(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * Checked reader for MultiRoot and ShortRoot.
         */
        public static Dialogs parse(ByteBuffer buffer) { return readAs(buffer, Dialogs.class); }
    }
    public static class MultiRoot extends Dialogs {
        /**
         * "vvvv": four vectors; all empty, the record is 4 + 4 × 4 = 20 bytes.
         */
        public MultiRoot() { super(0xf2619a09, "vvvv"); }
        public List<BaseRecordA2> getDialogs() { return value(0); } public void setDialogs(List<BaseRecordA2> value) { assign(0, value); }
        public List<BoxContainer> getMessages() { return value(1); } public void setMessages(List<BoxContainer> value) { assign(1, value); }
        public List<ItemBlock> getChats() { return value(2); } public void setChats(List<ItemBlock> value) { assign(2, value); }
        public List<Chunk4> getUsers() { return value(3); } public void setUsers(List<Chunk4> value) { assign(3, value); }
    }
    public static class ShortRoot extends Dialogs {
        /**
         * Differs from MultiRoot only by descriptor.
         */
        public ShortRoot() { super(0x0e1c8da3, "vvvv"); }
        public List<BaseRecordA2> getDialogs() { return value(0); } public void setDialogs(List<BaseRecordA2> value) { assign(0, value); }
        public List<BoxContainer> getMessages() { return value(1); } public void setMessages(List<BoxContainer> value) { assign(1, value); }
        public List<ItemBlock> getChats() { return value(2); } public void setChats(List<ItemBlock> value) { assign(2, value); }
        public List<Chunk4> getUsers() { return value(3); } public void setUsers(List<Chunk4> value) { assign(3, value); }
    }
    public abstract static class BaseRecordA2 extends Node { protected BaseRecordA2(int descriptor, String spec) { super(descriptor, spec); } }
    public static class GroupNodeA extends BaseRecordA2 {
        /**
         * "ri": a nested Peer then an int32; decoded under this descriptor it becomes a Dialog.
         */
        public GroupNodeA() { super(0x2f0953c3, "ri"); }
        public Peer getPeer() { return value(0); } public void setPeer(Peer value) { assign(0, value); }
        public int getWidth() { return value(1); } public void setWidth(int value) { assign(1, value); }
    }
    /**
     * Registered for GroupNodeA's descriptor and adds nothing, so it encodes exactly as its
     * parent.
     */
    public static class Dialog extends GroupNodeA {}
    public static class NearbyResult extends Node {
        /**
         * Descriptor-only reply with its own checked parse, as is MessageList below.
         */
        public NearbyResult() { super(0x2d4e4b5e, ""); }
        public static NearbyResult parse(ByteBuffer buffer) { return readAs(buffer, NearbyResult.class); }
    }
    public static class MessageList extends Node {
        public MessageList() { super(0x06384be7, ""); }
        public static MessageList parse(ByteBuffer buffer) { return readAs(buffer, MessageList.class); }
    }
    public abstract static class Report extends Node {
        protected Report(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * MeasureRecord's reply goes through this check; IndexedRoot and LinkedRoot pass.
         */
        public static Report parse(ByteBuffer buffer) { return readAs(buffer, Report.class); }
    }
    public static class IndexedRoot extends Report {
        /**
         * "vv": records then sections; LinkedRoot below is identical but for the descriptor.
         */
        public IndexedRoot() { super(0xeca68463, "vv"); }
        public List<Chunk4> getRecords() { return value(0); } public void setRecords(List<Chunk4> value) { assign(0, value); }
        public List<BoxContainer> getSections() { return value(1); } public void setSections(List<BoxContainer> value) { assign(1, value); }
    }
    public static class LinkedRoot extends Report {
        public LinkedRoot() { super(0x7815d42c, "vv"); }
        public List<Chunk4> getRecords() { return value(0); } public void setRecords(List<Chunk4> value) { assign(0, value); }
        public List<BoxContainer> getSections() { return value(1); } public void setSections(List<BoxContainer> value) { assign(1, value); }
    }
    public static class Handle extends Node {
        /**
         * Descriptor-only reply checked by its own parse; Ticket below works the same way.
         */
        public Handle() { super(0x962c25ef, ""); }
        public static Handle parse(ByteBuffer buffer) { return readAs(buffer, Handle.class); }
    }
    public static class Ticket extends Node {
        public Ticket() { super(0x900ca895, ""); }
        public static Ticket parse(ByteBuffer buffer) { return readAs(buffer, Ticket.class); }
    }
    public abstract static class Config extends Node {
        protected Config(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * Checked reader accepting ExtendedArchive and Archive.
         */
        public static Config parse(ByteBuffer buffer) { return readAs(buffer, Config.class); }
    }
    public static class ExtendedArchive extends Config {
        /**
         * "vvvvr": four vectors then one Status; with empty vectors and a DescriptorBlock around
         * an ExtendedEntry: 4 + 16 + (4 + 16) = 40 bytes.
         */
        public ExtendedArchive() { super(0x22f3ae88, "vvvvr"); }
        public List<BoxContainer> getMessages() { return value(0); } public void setMessages(List<BoxContainer> value) { assign(0, value); }
        public List<ItemBlock> getItems() { return value(1); } public void setItems(List<ItemBlock> value) { assign(1, value); }
        public List<Chunk4> getMetas() { return value(2); } public void setMetas(List<Chunk4> value) { assign(2, value); }
        public List<AbstractFullBox> getDatas() { return value(3); } public void setDatas(List<AbstractFullBox> value) { assign(3, value); }
        public Status getDescriptorBox() { return value(4); } public void setDescriptorBox(Status value) { assign(4, value); }
    }
    public static class Archive extends Config {
        /**
         * Same layout as ExtendedArchive; only the descriptor differs.
         */
        public Archive() { super(0x1a416400, "vvvvr"); }
        public List<BoxContainer> getMessages() { return value(0); } public void setMessages(List<BoxContainer> value) { assign(0, value); }
        public List<ItemBlock> getItems() { return value(1); } public void setItems(List<ItemBlock> value) { assign(1, value); }
        public List<Chunk4> getMetas() { return value(2); } public void setMetas(List<Chunk4> value) { assign(2, value); }
        public List<AbstractFullBox> getDatas() { return value(3); } public void setDatas(List<AbstractFullBox> value) { assign(3, value); }
        public Status getDescriptorBox() { return value(4); } public void setDescriptorBox(Status value) { assign(4, value); }
    }
    public abstract static class Status extends Node {
        protected Status(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * Checked reader for Status; DescriptorBlock is its one concrete type.
         */
        public static Status parse(ByteBuffer buffer) { return readAs(buffer, Status.class); }
    }
    public static class DescriptorBlock extends Status {
        /**
         * Wraps one Timeline record, 4 bytes more than the record it holds.
         */
        public DescriptorBlock() { super(0x2b3115c5, "r"); }
        public Timeline getIndex() { return value(0); } public void setIndex(Timeline value) { assign(0, value); }
    }
    public static class FileDownload extends Node {
        /**
         * "yl": the blob is length-prefixed, so a 3-byte blob takes 4 + (4 + 3) + 8 = 19 bytes and
         * needs no terminator.
         */
        public FileDownload() { super(0xb6736398, "yl"); }
        public byte[] getBlob() { return value(0); } public void setBlob(byte[] value) { assign(0, value); }
        public long getStamp() { return value(1); } public void setStamp(long value) { assign(1, value); }
        public static FileDownload parse(ByteBuffer buffer) { return readAs(buffer, FileDownload.class); }
    }
    public static class JoinedFile extends Node {
        /**
         * A single int64 after the descriptor, 12 bytes.
         */
        public JoinedFile() { super(0xc4873414, "l"); }
        public long getStamp() { return value(0); } public void setStamp(long value) { assign(0, value); }
        public static JoinedFile parse(ByteBuffer buffer) { return readAs(buffer, JoinedFile.class); }
    }

    // Peers and messages

    public abstract static class Peer extends Node { protected Peer(int descriptor, String spec) { super(descriptor, spec); } }
    /**
     * Peer has three concrete forms, each one int64 after the descriptor (12 bytes); only the
     * descriptor distinguishes PeerUser, PeerChat and PeerChannel.
     */
    public static class PeerUser extends Peer {
        public PeerUser() { super(0x3e44c4c0, "l"); }
        public long getUserId() { return value(0); } public void setUserId(long value) { assign(0, value); }
    }
    public static class PeerChat extends Peer {
        public PeerChat() { super(0xd64ae023, "l"); }
        public long getChatId() { return value(0); } public void setChatId(long value) { assign(0, value); }
    }
    public static class PeerChannel extends Peer {
        public PeerChannel() { super(0x2c5e995f, "l"); }
        public long getChannelId() { return value(0); } public void setChannelId(long value) { assign(0, value); }
    }
    /**
     * Type of the message slots in replies and updates; MessageBase is its one subclass here.
     */
    public abstract static class BoxContainer extends Node { protected BoxContainer(int descriptor, String spec) { super(descriptor, spec); } }
    public abstract static class MessageBase extends BoxContainer { protected MessageBase(int descriptor, String spec) { super(descriptor, spec); } }
    public static class MessageEmpty extends MessageBase {
        /**
         * "i": 8 bytes, the smallest message form.
         */
        public MessageEmpty() { super(0x458722fa, "i"); }
        public int getId() { return value(0); } public void setId(int value) { assign(0, value); }
    }
    public static class Message extends MessageBase {
        /**
         * "iilrisr": with a PeerUser, empty text and MessageMediaEmpty the record is 4 + 4 + 4 + 8
         * + 12 + 4 + 4 + 4 = 44 bytes.
         */
        public Message() { super(0x790009e3, "iilrisr"); }
        public int getId() { return value(0); } public void setId(int value) { assign(0, value); }
        public int getFlags() { return value(1); } public void setFlags(int value) { assign(1, value); }
        public long getFromId() { return value(2); } public void setFromId(long value) { assign(2, value); }
        public Peer getToId() { return value(3); } public void setToId(Peer value) { assign(3, value); }
        public int getDate() { return value(4); } public void setDate(int value) { assign(4, value); }
        public String getMessage() { return value(5); } public void setMessage(String value) { assign(5, value); }
        public MessageMediaBase getMedia() { return value(6); } public void setMedia(MessageMediaBase value) { assign(6, value); }
    }
    public static class MessageReply extends MessageBase {
        /**
         * Message's seven slots plus an int32 at slot 7, so the same content costs 4 bytes more
         * than in Message.
         */
        public MessageReply() { super(0xd0e8d9de, "iilrisri"); }
        public int getId() { return value(0); } public void setId(int value) { assign(0, value); }
        public int getFlags() { return value(1); } public void setFlags(int value) { assign(1, value); }
        public long getFromId() { return value(2); } public void setFromId(long value) { assign(2, value); }
        public Peer getToId() { return value(3); } public void setToId(Peer value) { assign(3, value); }
        public int getDate() { return value(4); } public void setDate(int value) { assign(4, value); }
        public String getMessage() { return value(5); } public void setMessage(String value) { assign(5, value); }
        public MessageMediaBase getMedia() { return value(6); } public void setMedia(MessageMediaBase value) { assign(6, value); }
        public int getReplyToMsgId() { return value(7); } public void setReplyToMsgId(int value) { assign(7, value); }
    }
    public static class MessageForwarded extends MessageBase {
        /**
         * After Message's seven slots come a second Peer and two int32, at slots 7 to 9.
         */
        public MessageForwarded() { super(0x67acb5f6, "iilrisrrii"); }
        public int getId() { return value(0); } public void setId(int value) { assign(0, value); }
        public int getFlags() { return value(1); } public void setFlags(int value) { assign(1, value); }
        public long getFromId() { return value(2); } public void setFromId(long value) { assign(2, value); }
        public Peer getToId() { return value(3); } public void setToId(Peer value) { assign(3, value); }
        public int getDate() { return value(4); } public void setDate(int value) { assign(4, value); }
        public String getMessage() { return value(5); } public void setMessage(String value) { assign(5, value); }
        public MessageMediaBase getMedia() { return value(6); } public void setMedia(MessageMediaBase value) { assign(6, value); }
        public Peer getFwdFromId() { return value(7); } public void setFwdFromId(Peer value) { assign(7, value); }
        public int getFwdDate() { return value(8); } public void setFwdDate(int value) { assign(8, value); }
        public int getFwdMsgId() { return value(9); } public void setFwdMsgId(int value) { assign(9, value); }
    }
    public static class MessageService extends MessageBase {
        /**
         * The nested action at slot 5 takes the place of Message's text and media.
         */
        public MessageService() { super(0x2d50a11a, "iilrir"); }
        public int getId() { return value(0); } public void setId(int value) { assign(0, value); }
        public int getFlags() { return value(1); } public void setFlags(int value) { assign(1, value); }
        public long getFromId() { return value(2); } public void setFromId(long value) { assign(2, value); }
        public Peer getToId() { return value(3); } public void setToId(Peer value) { assign(3, value); }
        public int getDate() { return value(4); } public void setDate(int value) { assign(4, value); }
        public ContainerBox getAction() { return value(5); } public void setAction(ContainerBox value) { assign(5, value); }
    }
    public abstract static class MessageMediaBase extends Node { protected MessageMediaBase(int descriptor, String spec) { super(descriptor, spec); } }
    public static class MessageMediaEmpty extends MessageMediaBase {
        /**
         * Descriptor only, 4 bytes; the other media forms each carry at least one field.
         */
        public MessageMediaEmpty() { super(0x71bf2b09, ""); }
    }
    public static class MessageMediaPhoto extends MessageMediaBase {
        public MessageMediaPhoto() { super(0x0dcf92d5, "r"); }
        /**
         * Nests a PhotoBase whole; Photo is its one concrete form.
         */
        public PhotoBase getPhoto() { return value(0); } public void setPhoto(PhotoBase value) { assign(0, value); }
    }
    public static class MessageMediaVideo extends MessageMediaBase {
        public MessageMediaVideo() { super(0x65bfcce1, "r"); }
        public VideoBase getVideo() { return value(0); } public void setVideo(VideoBase value) { assign(0, value); }
    }
    public static class MessageMediaAudio extends MessageMediaBase {
        public MessageMediaAudio() { super(0x01052058, "r"); }
        public AudioBase getAudio() { return value(0); } public void setAudio(AudioBase value) { assign(0, value); }
    }
    public static class MessageMediaContact extends MessageMediaBase {
        /**
         * Three strings with no user id; MessageMediaUserContact below prefixes an int64.
         */
        public MessageMediaContact() { super(0xc6e2e312, "sss"); }
        public String getFirstName() { return value(0); } public void setFirstName(String value) { assign(0, value); }
        public String getLastName() { return value(1); } public void setLastName(String value) { assign(1, value); }
        public String getPhoneNumber() { return value(2); } public void setPhoneNumber(String value) { assign(2, value); }
    }
    public static class MessageMediaUserContact extends MessageMediaBase {
        /**
         * "lsss": an empty contact with user id 0 takes 4 + 8 + 3 × 4 = 24 bytes.
         */
        public MessageMediaUserContact() { super(0xe0145cde, "lsss"); }
        public long getUserId() { return value(0); } public void setUserId(long value) { assign(0, value); }
        public String getFirstName() { return value(1); } public void setFirstName(String value) { assign(1, value); }
        public String getLastName() { return value(2); } public void setLastName(String value) { assign(2, value); }
        public String getPhoneNumber() { return value(3); } public void setPhoneNumber(String value) { assign(3, value); }
    }
    public static class MessageMediaGeo extends MessageMediaBase {
        /**
         * Nests a GeoPointBase; GeoPoint is its one concrete form.
         */
        public MessageMediaGeo() { super(0x56be3e80, "r"); }
        public GeoPointBase getGeo() { return value(0); } public void setGeo(GeoPointBase value) { assign(0, value); }
    }
    public abstract static class GeoPointBase extends Node { protected GeoPointBase(int descriptor, String spec) { super(descriptor, spec); } }
    public static class GeoPoint extends GeoPointBase {
        /**
         * "dd": latitude then longitude, 4 + 8 + 8 = 20 bytes.
         */
        public GeoPoint() { super(0xd610e16d, "dd"); }
        public double getLatitude() { return value(0); } public void setLatitude(double value) { assign(0, value); }
        public double getLongitude() { return value(1); } public void setLongitude(double value) { assign(1, value); }
    }
    public abstract static class PhotoBase extends Node { protected PhotoBase(int descriptor, String spec) { super(descriptor, spec); } }
    public static class Photo extends PhotoBase {
        /**
         * "vs": a vector of size records, then a caption string.
         */
        public Photo() { super(0xd576ab1c, "vs"); }
        public List<PhotoSizeBase> getSizes() { return value(0); } public void setSizes(List<PhotoSizeBase> value) { assign(0, value); }
        public String getCaption() { return value(1); } public void setCaption(String value) { assign(1, value); }
    }
    public abstract static class PhotoSizeBase extends Node { protected PhotoSizeBase(int descriptor, String spec) { super(descriptor, spec); } }
    public static class PhotoSize extends PhotoSizeBase {
        /**
         * "rlii": a nested location, an int64 size and two int32 dimensions.
         */
        public PhotoSize() { super(0x17cc29d9, "rlii"); }
        public FileLocationBase getLocation() { return value(0); } public void setLocation(FileLocationBase value) { assign(0, value); }
        public long getSize() { return value(1); } public void setSize(long value) { assign(1, value); }
        public int getWidth() { return value(2); } public void setWidth(int value) { assign(2, value); }
        public int getHeight() { return value(3); } public void setHeight(int value) { assign(3, value); }
    }
    public static class PhotoCachedSize extends PhotoSizeBase {
        /**
         * "yrii": raw bytes first, then the location record, so the location's getter index is 1
         * here but 0 in PhotoSize.
         */
        public PhotoCachedSize() { super(0xb1b83666, "yrii"); }
        public byte[] getBytes() { return value(0); } public void setBytes(byte[] value) { assign(0, value); }
        public FileLocationBase getLocation() { return value(1); } public void setLocation(FileLocationBase value) { assign(1, value); }
        public int getWidth() { return value(2); } public void setWidth(int value) { assign(2, value); }
        public int getHeight() { return value(3); } public void setHeight(int value) { assign(3, value); }
    }
    public abstract static class FileLocationBase extends Node { protected FileLocationBase(int descriptor, String spec) { super(descriptor, spec); } }
    public static class FileLocation extends FileLocationBase {
        /**
         * "lil": 4 + 8 + 4 + 8 = 24 bytes.
         */
        public FileLocation() { super(0x90f76823, "lil"); }
        public long getVolumeId() { return value(0); } public void setVolumeId(long value) { assign(0, value); }
        public int getLocalId() { return value(1); } public void setLocalId(int value) { assign(1, value); }
        public long getSecret() { return value(2); } public void setSecret(long value) { assign(2, value); }
    }
    public abstract static class VideoBase extends Node { protected VideoBase(int descriptor, String spec) { super(descriptor, spec); } }
    public static class Video extends VideoBase {
        /**
         * Ten fields with the thumbnail record at slot 4 in the middle; the fields after it run
         * from slot 5 to 9.
         */
        public Video() { super(0xbd06f528, "llilrissii"); }
        public long getId() { return value(0); } public void setId(long value) { assign(0, value); }
        public long getAccessHash() { return value(1); } public void setAccessHash(long value) { assign(1, value); }
        public int getDcId() { return value(2); } public void setDcId(int value) { assign(2, value); }
        public long getSize() { return value(3); } public void setSize(long value) { assign(3, value); }
        public PhotoSizeBase getThumb() { return value(4); } public void setThumb(PhotoSizeBase value) { assign(4, value); }
        public int getDuration() { return value(5); } public void setDuration(int value) { assign(5, value); }
        public String getCaption() { return value(6); } public void setCaption(String value) { assign(6, value); }
        public String getMimeType() { return value(7); } public void setMimeType(String value) { assign(7, value); }
        public int getWidth() { return value(8); } public void setWidth(int value) { assign(8, value); }
        public int getHeight() { return value(9); } public void setHeight(int value) { assign(9, value); }
    }
    public abstract static class AudioBase extends Node { protected AudioBase(int descriptor, String spec) { super(descriptor, spec); } }
    public static class Audio extends AudioBase {
        /**
         * "llili": 4 + 8 + 8 + 4 + 8 + 4 = 36 bytes.
         */
        public Audio() { super(0xd9bc1991, "llili"); }
        public long getId() { return value(0); } public void setId(long value) { assign(0, value); }
        public long getAccessHash() { return value(1); } public void setAccessHash(long value) { assign(1, value); }
        public int getDcId() { return value(2); } public void setDcId(int value) { assign(2, value); }
        public long getSize() { return value(3); } public void setSize(long value) { assign(3, value); }
        public int getDuration() { return value(4); } public void setDuration(int value) { assign(4, value); }
    }
    /**
     * Type of MessageService's action slot; six concrete forms follow.
     */
    public abstract static class ContainerBox extends Node { protected ContainerBox(int descriptor, String spec) { super(descriptor, spec); } }
    public static class SampleSizeBox extends ContainerBox {
        /**
         * "sL": 'L' is a bare vector of int64 with no element descriptors; name "a" and two sizes
         * take 4 + 5 + 4 + 16 = 29 bytes.
         */
        public SampleSizeBox() { super(0x0a6f3abd, "sL"); }
        public String getName() { return value(0); } public void setName(String value) { assign(0, value); }
        public List<Long> getSizes() { return value(1); } public void setSizes(List<Long> value) { assign(1, value); }
    }
    public static class CreationTimeBox extends ContainerBox {
        /**
         * "l", 12 bytes; DurationBox below has the same layout under another descriptor.
         */
        public CreationTimeBox() { super(0xd8532e25, "l"); }
        public long getCreationTime() { return value(0); } public void setCreationTime(long value) { assign(0, value); }
    }
    public static class DurationBox extends ContainerBox {
        public DurationBox() { super(0xe780c3e5, "l"); }
        public long getDuration() { return value(0); } public void setDuration(long value) { assign(0, value); }
    }
    public static class SampleDescriptionBox extends ContainerBox {
        /**
         * Nests a PhotoBase whole.
         */
        public SampleDescriptionBox() { super(0x11c7f761, "r"); }
        public PhotoBase getDescription() { return value(0); } public void setDescription(PhotoBase value) { assign(0, value); }
    }
    public static class NameBox extends ContainerBox {
        /**
         * One string; an empty name makes the record 8 bytes.
         */
        public NameBox() { super(0xe80f6ea0, "s"); }
        public String getName() { return value(0); } public void setName(String value) { assign(0, value); }
    }
    public static class SampleTableBox extends ContainerBox {
        /**
         * "rib": a nested Frame3, an int32 and a bool; with a descriptor-only Frame3 that is 4 + 4
         * + 4 + 1 = 13 bytes.
         */
        public SampleTableBox() { super(0xea4ad5d3, "rib"); }
        public Frame3 getSampleEntry() { return value(0); } public void setSampleEntry(Frame3 value) { assign(0, value); }
        public int getEntryCount() { return value(1); } public void setEntryCount(int value) { assign(1, value); }
        public boolean isEnabled() { return value(2); } public void setEnabled(boolean value) { assign(2, value); }
    }

    // Users and chats

    public abstract static class Chunk4 extends Node {
        protected Chunk4(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * Checks for Chunk4; UserBase is its one subclass here and redeclares parse with the same
         * check.
         */
        public static Chunk4 parse(ByteBuffer buffer) { return readAs(buffer, Chunk4.class); }
    }
    public abstract static class UserBase extends Chunk4 {
        protected UserBase(int descriptor, String spec) { super(descriptor, spec); }
        public static UserBase parse(ByteBuffer buffer) { return readAs(buffer, UserBase.class); }
    }
    /**
     * Parent of the four concrete user layouts.
     */
    public abstract static class UserData extends UserBase { protected UserData(int descriptor, String spec) { super(descriptor, spec); } }
    public static class UserSelf extends UserData {
        /**
         * "lssssrr": its descriptor is registered to UserProfile, so reading one yields a
         * UserProfile, never a plain UserSelf.
         */
        public UserSelf() { super(0x84728c7a, "lssssrr"); }
        public long getId() { return value(0); } public void setId(long value) { assign(0, value); }
        public String getFirstName() { return value(1); } public void setFirstName(String value) { assign(1, value); }
        public String getLastName() { return value(2); } public void setLastName(String value) { assign(2, value); }
        public String getUsername() { return value(3); } public void setUsername(String value) { assign(3, value); }
        public String getPhone() { return value(4); } public void setPhone(String value) { assign(4, value); }
        public ProfilePhoto getPhoto() { return value(5); } public void setPhoto(ProfilePhoto value) { assign(5, value); }
        public UserStatus getStatus() { return value(6); } public void setStatus(UserStatus value) { assign(6, value); }
    }
    public static class UserContact extends UserData {
        /**
         * Two int64 then four strings and two records; UserRequest below has the same layout under
         * another descriptor.
         */
        public UserContact() { super(0x9922accd, "llssssrr"); }
        public long getId() { return value(0); } public void setId(long value) { assign(0, value); }
        public long getAccessHash() { return value(1); } public void setAccessHash(long value) { assign(1, value); }
        public String getFirstName() { return value(2); } public void setFirstName(String value) { assign(2, value); }
        public String getLastName() { return value(3); } public void setLastName(String value) { assign(3, value); }
        public String getUsername() { return value(4); } public void setUsername(String value) { assign(4, value); }
        public String getPhone() { return value(5); } public void setPhone(String value) { assign(5, value); }
        public ProfilePhoto getPhoto() { return value(6); } public void setPhoto(ProfilePhoto value) { assign(6, value); }
        public UserStatus getStatus() { return value(7); } public void setStatus(UserStatus value) { assign(7, value); }
    }
    public static class UserRequest extends UserData {
        public UserRequest() { super(0xeed7c56a, "llssssrr"); }
        public long getId() { return value(0); } public void setId(long value) { assign(0, value); }
        public long getAccessHash() { return value(1); } public void setAccessHash(long value) { assign(1, value); }
        public String getFirstName() { return value(2); } public void setFirstName(String value) { assign(2, value); }
        public String getLastName() { return value(3); } public void setLastName(String value) { assign(3, value); }
        public String getUsername() { return value(4); } public void setUsername(String value) { assign(4, value); }
        public String getPhone() { return value(5); } public void setPhone(String value) { assign(5, value); }
        public ProfilePhoto getPhoto() { return value(6); } public void setPhoto(ProfilePhoto value) { assign(6, value); }
        public UserStatus getStatus() { return value(7); } public void setStatus(UserStatus value) { assign(7, value); }
    }
    public static class UserForeign extends UserData {
        /**
         * Like UserContact without the phone string, so photo and status sit at slots 5 and 6
         * instead of 6 and 7.
         */
        public UserForeign() { super(0x11b2a4d5, "llsssrr"); }
        public long getId() { return value(0); } public void setId(long value) { assign(0, value); }
        public long getAccessHash() { return value(1); } public void setAccessHash(long value) { assign(1, value); }
        public String getFirstName() { return value(2); } public void setFirstName(String value) { assign(2, value); }
        public String getLastName() { return value(3); } public void setLastName(String value) { assign(3, value); }
        public String getUsername() { return value(4); } public void setUsername(String value) { assign(4, value); }
        public ProfilePhoto getPhoto() { return value(5); } public void setPhoto(ProfilePhoto value) { assign(5, value); }
        public UserStatus getStatus() { return value(6); } public void setStatus(UserStatus value) { assign(6, value); }
    }
    /** The own user under its second name (auth replies): the same record as UserSelf. */
    public static class UserProfile extends UserSelf {}
    public abstract static class UserStatus extends Node { protected UserStatus(int descriptor, String spec) { super(descriptor, spec); } }
    public static class UserStatusOnline extends UserStatus {
        /**
         * One int32 after the descriptor, 8 bytes; UserStatusOffline has the same layout, while
         * the three status types after it carry no fields.
         */
        public UserStatusOnline() { super(0x1c54dd5e, "i"); }
        public int getExpires() { return value(0); } public void setExpires(int value) { assign(0, value); }
    }
    public static class UserStatusOffline extends UserStatus {
        public UserStatusOffline() { super(0x1493f7c4, "i"); }
        public int getWasOnline() { return value(0); } public void setWasOnline(int value) { assign(0, value); }
    }
    public static class UserStatusRecently extends UserStatus {
        public UserStatusRecently() { super(0xb1e9dbb8, ""); }
    }
    public static class UserStatusLastWeek extends UserStatus {
        public UserStatusLastWeek() { super(0xc07dd476, ""); }
    }
    public static class UserStatusLastMonth extends UserStatus {
        public UserStatusLastMonth() { super(0xac2f2102, ""); }
    }
    public abstract static class ProfilePhoto extends Node {
        protected ProfilePhoto(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * ProfilePhoto's checked reader, under the name read.
         */
        public static ProfilePhoto read(ByteBuffer buffer) { return readAs(buffer, ProfilePhoto.class); }
    }
    public static class ProfilePhotoEmpty extends ProfilePhoto {
        public ProfilePhotoEmpty() { super(0xe5efa963, ""); }
    }
    public static class Summary extends ProfilePhoto {
        /**
         * Two nested size records, small then big.
         */
        public Summary() { super(0x01955fff, "rr"); }
        public PhotoSizeBase getPhotoSmall() { return value(0); } public void setPhotoSmall(PhotoSizeBase value) { assign(0, value); }
        public PhotoSizeBase getPhotoBig() { return value(1); } public void setPhotoBig(PhotoSizeBase value) { assign(1, value); }
    }
    public abstract static class ChatPhotoBase extends Node { protected ChatPhotoBase(int descriptor, String spec) { super(descriptor, spec); } }
    public static class ChatPhotoEmpty extends ChatPhotoBase {
        public ChatPhotoEmpty() { super(0x9c5a1841, ""); }
    }
    public static class ChatPhoto extends ChatPhotoBase {
        /**
         * Same layout as Summary but a ChatPhotoBase, so ProfilePhoto.read rejects it.
         */
        public ChatPhoto() { super(0xac3ec4e5, "rr"); }
        public PhotoSizeBase getPhotoSmall() { return value(0); } public void setPhotoSmall(PhotoSizeBase value) { assign(0, value); }
        public PhotoSizeBase getPhotoBig() { return value(1); } public void setPhotoBig(PhotoSizeBase value) { assign(1, value); }
    }
    public abstract static class ItemBlock extends Node { protected ItemBlock(int descriptor, String spec) { super(descriptor, spec); } }
    public abstract static class ChatBase extends ItemBlock { protected ChatBase(int descriptor, String spec) { super(descriptor, spec); } }
    public static class Chat extends ChatBase {
        /**
         * "lsribi": the chat photo record sits at slot 2, between title and date.
         */
        public Chat() { super(0xc5af5d94, "lsribi"); }
        public long getChatId() { return value(0); } public void setChatId(long value) { assign(0, value); }
        public String getTitle() { return value(1); } public void setTitle(String value) { assign(1, value); }
        public ChatPhotoBase getPhoto() { return value(2); } public void setPhoto(ChatPhotoBase value) { assign(2, value); }
        public int getDate() { return value(3); } public void setDate(int value) { assign(3, value); }
        public boolean getLeft() { return value(4); } public void setLeft(boolean value) { assign(4, value); }
        public int getVersion() { return value(5); } public void setVersion(int value) { assign(5, value); }
    }
    public static class HandlerBox extends Chat {
        /**
         * Chat's descriptor is registered to this class; getCreationTime returns slot 0, the same
         * value getChatId gives.
         */
        public long getCreationTime() { return getChatId(); }
    }
    public static class ChatForbidden extends ChatBase {
        /**
         * "lsi": no photo or flags, 4 + 8 + 4 + 4 = 20 bytes with an empty title.
         */
        public ChatForbidden() { super(0x0825afeb, "lsi"); }
        public long getChatId() { return value(0); } public void setChatId(long value) { assign(0, value); }
        public String getTitle() { return value(1); } public void setTitle(String value) { assign(1, value); }
        public int getDate() { return value(2); } public void setDate(int value) { assign(2, value); }
    }
    public static class ItemNodeS extends ChatForbidden {
        /**
         * Registered for ChatForbidden's descriptor; the alias reads slot 0.
         */
        public long getCreationTime() { return getChatId(); }
    }
    public static class Channel extends ChatBase {
        /**
         * With an access hash and a username added, the photo moves from slot 2 in Chat to slot 4
         * here.
         */
        public Channel() { super(0x6d44b7db, "llssribi"); }
        public long getChatId() { return value(0); } public void setChatId(long value) { assign(0, value); }
        public long getAccessHash() { return value(1); } public void setAccessHash(long value) { assign(1, value); }
        public String getTitle() { return value(2); } public void setTitle(String value) { assign(2, value); }
        public String getUsername() { return value(3); } public void setUsername(String value) { assign(3, value); }
        public ChatPhotoBase getPhoto() { return value(4); } public void setPhoto(ChatPhotoBase value) { assign(4, value); }
        public int getDate() { return value(5); } public void setDate(int value) { assign(5, value); }
        public boolean getLeft() { return value(6); } public void setLeft(boolean value) { assign(6, value); }
        public int getVersion() { return value(7); } public void setVersion(int value) { assign(7, value); }
    }
    public static class ItemNodeX extends Channel {
        /**
         * Registered for Channel's descriptor; the alias reads slot 0.
         */
        public long getCreationTime() { return getChatId(); }
    }
    public static class ChannelForbidden extends ChatBase {
        /**
         * "lssi": empty strings give 4 + 8 + 4 + 4 + 4 = 24 bytes.
         */
        public ChannelForbidden() { super(0xeff63bfa, "lssi"); }
        public long getChatId() { return value(0); } public void setChatId(long value) { assign(0, value); }
        public String getTitle() { return value(1); } public void setTitle(String value) { assign(1, value); }
        public String getUsername() { return value(2); } public void setUsername(String value) { assign(2, value); }
        public int getDate() { return value(3); } public void setDate(int value) { assign(3, value); }
    }
    public static class ItemNodeZ extends ChannelForbidden {
        /**
         * Registered for ChannelForbidden's descriptor; the alias reads slot 0.
         */
        public long getCreationTime() { return getChatId(); }
    }
    public abstract static class ChatParticipantsBase extends Node { protected ChatParticipantsBase(int descriptor, String spec) { super(descriptor, spec); } }
    public static class ChatParticipants extends ChatParticipantsBase {
        /**
         * "llvi": with two ChatParticipant entries of 24 bytes each the record is 4 + 16 + 4 + 48
         * + 4 = 76 bytes.
         */
        public ChatParticipants() { super(0x1fa89571, "llvi"); }
        public long getChatId() { return value(0); } public void setChatId(long value) { assign(0, value); }
        public long getAdminId() { return value(1); } public void setAdminId(long value) { assign(1, value); }
        public List<ChatParticipant> getParticipants() { return value(2); } public void setParticipants(List<ChatParticipant> value) { assign(2, value); }
        public int getVersion() { return value(3); } public void setVersion(int value) { assign(3, value); }
    }
    public static class ChatParticipant extends Node {
        /**
         * "lli": 4 + 8 + 8 + 4 = 24 bytes.
         */
        public ChatParticipant() { super(0x7d7c6f86, "lli"); }
        public long getUserId() { return value(0); } public void setUserId(long value) { assign(0, value); }
        public long getInviterId() { return value(1); } public void setInviterId(long value) { assign(1, value); }
        public int getDate() { return value(2); } public void setDate(int value) { assign(2, value); }
    }

    // Single updates

    public abstract static class AbstractFullBox extends Node { protected AbstractFullBox(int descriptor, String spec) { super(descriptor, spec); } }
    public static class UpdateNewMessage extends AbstractFullBox {
        /**
         * Nests one message record whole; UpdateMessageContent below shares the layout under
         * another descriptor.
         */
        public UpdateNewMessage() { super(0xcc42ba7f, "r"); }
        public BoxContainer getMessage() { return value(0); } public void setMessage(BoxContainer value) { assign(0, value); }
    }
    public static class UpdateMessageContent extends AbstractFullBox {
        public UpdateMessageContent() { super(0x08d214dc, "r"); }
        public BoxContainer getMessage() { return value(0); } public void setMessage(BoxContainer value) { assign(0, value); }
    }
    public static class UpdateEditMessage extends AbstractFullBox {
        /**
         * The message record, then an int64 counter.
         */
        public UpdateEditMessage() { super(0xf8b97edb, "rl"); }
        public BoxContainer getMessage() { return value(0); } public void setMessage(BoxContainer value) { assign(0, value); }
        public long getCounter() { return value(1); } public void setCounter(long value) { assign(1, value); }
    }
    public static class TagCounterBox extends AbstractFullBox {
        /**
         * "li", 16 bytes, the same layout as ExtendedEntry but a single update.
         */
        public TagCounterBox() { super(0x0ac3ea16, "li"); }
        public long getCounter() { return value(0); } public void setCounter(long value) { assign(0, value); }
        public int getKindValue() { return value(1); } public void setKindValue(int value) { assign(1, value); }
    }
    public static class UpdateReadInbox extends AbstractFullBox {
        /**
         * A nested Peer then an int64; UpdateReadOutbox below is the same layout.
         */
        public UpdateReadInbox() { super(0x87d372e3, "rl"); }
        public Peer getPeer() { return value(0); } public void setPeer(Peer value) { assign(0, value); }
        public long getCounter() { return value(1); } public void setCounter(long value) { assign(1, value); }
    }
    public static class UpdateReadOutbox extends AbstractFullBox {
        public UpdateReadOutbox() { super(0x0c182c3b, "rl"); }
        public Peer getPeer() { return value(0); } public void setPeer(Peer value) { assign(0, value); }
        public long getCounter() { return value(1); } public void setCounter(long value) { assign(1, value); }
    }
    public static class UpdateDeleteMessages extends AbstractFullBox {
        /**
         * "rI": 'I' is a bare int32 vector, so ids 1, 2 and 3 take 4 + 3 × 4 = 16 bytes after the
         * peer record.
         */
        public UpdateDeleteMessages() { super(0x02732e8e, "rI"); }
        public Peer getPeer() { return value(0); } public void setPeer(Peer value) { assign(0, value); }
        public List<Integer> getMessages() { return value(1); } public void setMessages(List<Integer> value) { assign(1, value); }
    }
    public static class UpdateChatParticipants extends AbstractFullBox {
        /**
         * Wraps one participants record whole.
         */
        public UpdateChatParticipants() { super(0xc3cb72ab, "r"); }
        public ChatParticipantsBase getParticipants() { return value(0); } public void setParticipants(ChatParticipantsBase value) { assign(0, value); }
    }
    public static class UpdateChatParticipantAdd extends AbstractFullBox {
        /**
         * "llli": 4 + 24 + 4 = 32 bytes.
         */
        public UpdateChatParticipantAdd() { super(0xde809e1a, "llli"); }
        public long getStart() { return value(0); } public void setStart(long value) { assign(0, value); }
        public long getEnd() { return value(1); } public void setEnd(long value) { assign(1, value); }
        public long getStamp() { return value(2); } public void setStamp(long value) { assign(2, value); }
        public int getSize() { return value(3); } public void setSize(int value) { assign(3, value); }
    }
    public static class UpdateChatParticipantDelete extends AbstractFullBox {
        /**
         * "lli": the int32 at slot 2 is the one getEnd returns.
         */
        public UpdateChatParticipantDelete() { super(0x7c046bdc, "lli"); }
        public long getStart() { return value(0); } public void setStart(long value) { assign(0, value); }
        public long getUserId() { return value(1); } public void setUserId(long value) { assign(1, value); }
        public int getEnd() { return value(2); } public void setEnd(int value) { assign(2, value); }
    }
    public static class UpdateUserStatus extends AbstractFullBox {
        /**
         * An int64 then a nested UserStatus.
         */
        public UpdateUserStatus() { super(0xa0bd1bdb, "lr"); }
        public long getStamp() { return value(0); } public void setStamp(long value) { assign(0, value); }
        public UserStatus getStatus() { return value(1); } public void setStatus(UserStatus value) { assign(1, value); }
    }
    public static class UpdateUserName extends AbstractFullBox {
        /**
         * "lsss": with three empty strings, 4 + 8 + 12 = 24 bytes.
         */
        public UpdateUserName() { super(0x5f874b43, "lsss"); }
        public long getStamp() { return value(0); } public void setStamp(long value) { assign(0, value); }
        public String getFirstName() { return value(1); } public void setFirstName(String value) { assign(1, value); }
        public String getLastName() { return value(2); } public void setLastName(String value) { assign(2, value); }
        public String getUsername() { return value(3); } public void setUsername(String value) { assign(3, value); }
    }
    public static class UpdateUserPhoto extends AbstractFullBox {
        /**
         * An int64 then a nested ProfilePhoto.
         */
        public UpdateUserPhoto() { super(0x12009532, "lr"); }
        public long getInner() { return value(0); } public void setInner(long value) { assign(0, value); }
        public ProfilePhoto getPhoto() { return value(1); } public void setPhoto(ProfilePhoto value) { assign(1, value); }
    }
    public static class UpdateContactRegistered extends AbstractFullBox {
        /**
         * "li", 16 bytes.
         */
        public UpdateContactRegistered() { super(0x6fb70a01, "li"); }
        public long getStamp() { return value(0); } public void setStamp(long value) { assign(0, value); }
        public int getTag() { return value(1); } public void setTag(int value) { assign(1, value); }
    }
    public static class UpdateContactLink extends AbstractFullBox {
        /**
         * Descriptor only, like the two updates after it.
         */
        public UpdateContactLink() { super(0x70c86142, ""); }
    }
    public static class UpdateNewSession extends AbstractFullBox {
        public UpdateNewSession() { super(0xaabb5fd4, ""); }
    }
    public static class UpdateSessionChanged extends AbstractFullBox {
        public UpdateSessionChanged() { super(0x0da88ed9, ""); }
    }
    public static class UpdateServiceNotification extends AbstractFullBox {
        /**
         * A string then a nested MessageMediaBase.
         */
        public UpdateServiceNotification() { super(0x565caa87, "sr"); }
        public String getText() { return value(0); } public void setText(String value) { assign(0, value); }
        public MessageMediaBase getMedia() { return value(1); } public void setMedia(MessageMediaBase value) { assign(1, value); }
    }
    public static class UpdatePeerNotification extends AbstractFullBox {
        /**
         * One nested Peer.
         */
        public UpdatePeerNotification() { super(0x875edc55, "r"); }
        public Peer getPeer() { return value(0); } public void setPeer(Peer value) { assign(0, value); }
    }
    public static class UpdatePhoneCall extends AbstractFullBox {
        /**
         * Its descriptor is registered to FinalBlock, so a decoded one is a FinalBlock.
         */
        public UpdatePhoneCall() { super(0xa65c9b8e, "r"); }
        public Payload getPhoneCall() { return value(0); } public void setPhoneCall(Payload value) { assign(0, value); }
    }
    public static class FinalBlock extends UpdatePhoneCall {
        /**
         * Alias for slot 0, the same record getPhoneCall returns.
         */
        public Payload getFooter() { return getPhoneCall(); }
    }
    public static class UserTyping extends AbstractFullBox {
        /**
         * An int64 then one nested action record.
         */
        public UserTyping() { super(0xf1299f09, "lr"); }
        public long getUserId() { return value(0); } public void setUserId(long value) { assign(0, value); }
        public SendMessageActionBase getAction() { return value(1); } public void setAction(SendMessageActionBase value) { assign(1, value); }
    }
    public static class ChatUserTyping extends AbstractFullBox {
        /**
         * Chat id, user id, then the nested action.
         */
        public ChatUserTyping() { super(0x573c54b7, "llr"); }
        public long getChatId() { return value(0); } public void setChatId(long value) { assign(0, value); }
        public long getUserId() { return value(1); } public void setUserId(long value) { assign(1, value); }
        public SendMessageActionBase getAction() { return value(2); } public void setAction(SendMessageActionBase value) { assign(2, value); }
    }
    public abstract static class SendMessageActionBase extends Node {
        protected SendMessageActionBase(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * getTime on the base reads slot 0, so each subclass must declare an 'i' first; the nine
         * below each pass "i" and take 8 bytes.
         */
        public int getTime() { return value(0); } public void setTime(int value) { assign(0, value); }
    }
    public static class TypingAction extends SendMessageActionBase {
        public TypingAction() { super(0xbd9c91e8, "i"); }
    }
    public static class RecordVideoAction extends SendMessageActionBase {
        public RecordVideoAction() { super(0xc40b153e, "i"); }
    }
    public static class UploadVideoAction extends SendMessageActionBase {
        public UploadVideoAction() { super(0x25a28374, "i"); }
    }
    public static class UploadPhotoAction extends SendMessageActionBase {
        public UploadPhotoAction() { super(0x10918d61, "i"); }
    }
    public static class RecordAudioAction extends SendMessageActionBase {
        public RecordAudioAction() { super(0x29fbb05f, "i"); }
    }
    public static class UploadAudioAction extends SendMessageActionBase {
        public UploadAudioAction() { super(0xc8522615, "i"); }
    }
    public static class UploadDocumentAction extends SendMessageActionBase {
        public UploadDocumentAction() { super(0x27b71ad5, "i"); }
    }
    public static class GeoLocationAction extends SendMessageActionBase {
        public GeoLocationAction() { super(0x414e1fef, "i"); }
    }
    public static class ChooseContactAction extends SendMessageActionBase {
        public ChooseContactAction() { super(0x82276205, "i"); }
    }

    // Phone calls

    public abstract static class Payload extends Node {
        protected Payload(int descriptor, String spec) { super(descriptor, spec); }
        /**
         * Checked reader accepting the six call records, decoded under their registered alias
         * where they have one.
         */
        public static Payload parse(ByteBuffer buffer) { return readAs(buffer, Payload.class); }
    }
    public static class PhoneCallRequested extends Payload {
        /**
         * "lliilvr": two int64, two int32, an int64, a vector of members and a nested Slot.
         */
        public PhoneCallRequested() { super(0xa8571d6b, "lliilvr"); }
        public long getId() { return value(0); } public void setId(long value) { assign(0, value); }
        public long getAccessHash() { return value(1); } public void setAccessHash(long value) { assign(1, value); }
        public int getVersion() { return value(2); } public void setVersion(int value) { assign(2, value); }
        public int getDate() { return value(3); } public void setDate(int value) { assign(3, value); }
        public long getAdminId() { return value(4); } public void setAdminId(long value) { assign(4, value); }
        public List<CallMember> getCallMembers() { return value(5); } public void setCallMembers(List<CallMember> value) { assign(5, value); }
        public Slot getProtocol() { return value(6); } public void setProtocol(Slot value) { assign(6, value); }
    }
    /**
     * Decoded in PhoneCallRequested's place; each alias returns an existing slot, e.g.
     * getStartTime slot 0 and getChecksum slot 4.
     */
    public static class Container extends PhoneCallRequested {
        public long getStartTime() { return getId(); }
        public long getEndTime() { return getAccessHash(); }
        public int getCount() { return getVersion(); }
        public int getFlags() { return getDate(); }
        public long getChecksum() { return getAdminId(); }
        public List<CallMember> getTrailers() { return getCallMembers(); }
        public Slot getSlot() { return getProtocol(); }
    }
    public static class CallMember extends Node {
        /**
         * "rlii": a nested member record, an int64 and two int32.
         */
        public CallMember() { super(0xd0c78cba, "rlii"); }
        public Chunk4 getMember() { return value(0); } public void setMember(Chunk4 value) { assign(0, value); }
        public long getJoinedAt() { return value(1); } public void setJoinedAt(long value) { assign(1, value); }
        public int getFlags() { return value(2); } public void setFlags(int value) { assign(2, value); }
        public int getState() { return value(3); } public void setState(int value) { assign(3, value); }
    }
    /**
     * Registered for CallMember's descriptor; getItem, getStartTime and getEpilogue return slots
     * 0, 1 and 3.
     */
    public static class Footer2 extends CallMember {
        public Chunk4 getItem() { return getMember(); }
        public long getStartTime() { return getJoinedAt(); }
        public int getEpilogue() { return getState(); }
    }
    public abstract static class Slot extends Node { protected Slot(int descriptor, String spec) { super(descriptor, spec); } }
    public static class WebRtcProtocol extends Slot {
        /**
         * "iv": an int32 then a vector of Entry records.
         */
        public WebRtcProtocol() { super(0xaac27e55, "iv"); }
        public int getVersion() { return value(0); } public void setVersion(int value) { assign(0, value); }
        public List<Entry> getIce() { return value(1); } public void setIce(List<Entry> value) { assign(1, value); }
    }
    /**
     * Registered in WebRtcProtocol's place; the aliases return slots 0 and 1.
     */
    public static class ListEnvelope extends WebRtcProtocol {
        public int getCount() { return getVersion(); }
        public List<Entry> getEntries() { return getIce(); }
    }
    public abstract static class Entry extends Node { protected Entry(int descriptor, String spec) { super(descriptor, spec); } }
    public static class IceStun extends Entry {
        /**
         * One string; an empty one makes 8 bytes.
         */
        public IceStun() { super(0xe14fcb31, "s"); }
        public String getStun() { return value(0); } public void setStun(String value) { assign(0, value); }
    }
    /**
     * Registered for IceStun's descriptor; getValue returns slot 0.
     */
    public static class NameEntry extends IceStun {
        public String getValue() { return getStun(); }
    }
    public static class IceTurn extends Entry {
        /**
         * Same layout as IceStun under another descriptor.
         */
        public IceTurn() { super(0x321b0f78, "s"); }
        public String getTurn() { return value(0); } public void setTurn(String value) { assign(0, value); }
    }
    public static class StringEntry extends IceTurn {
        /**
         * Registered for IceTurn's descriptor; getValue returns slot 0.
         */
        public String getValue() { return getTurn(); }
    }
    public static class IceTurnAuth extends Entry {
        /**
         * "sss": three length-prefixed strings in turn, login, password order.
         */
        public IceTurnAuth() { super(0x9cda4a33, "sss"); }
        public String getTurn() { return value(0); } public void setTurn(String value) { assign(0, value); }
        public String getLogin() { return value(1); } public void setLogin(String value) { assign(1, value); }
        public String getPassword() { return value(2); } public void setPassword(String value) { assign(2, value); }
    }
    /**
     * Registered for IceTurnAuth's descriptor; the three aliases return slots 0, 1 and 2.
     */
    public static class TripleEntry extends IceTurnAuth {
        public String getFirst() { return getTurn(); }
        public String getSecond() { return getLogin(); }
        public String getThird() { return getPassword(); }
    }
    public static class PhoneCallDiscarded extends Payload {
        /**
         * "lliiLr": 'L' is a bare int64 vector, so three ids add 4 + 3 × 8 = 28 bytes before the
         * nested Frame3.
         */
        public PhoneCallDiscarded() { super(0x3328a1a5, "lliiLr"); }
        public long getId() { return value(0); } public void setId(long value) { assign(0, value); }
        public long getAccessHash() { return value(1); } public void setAccessHash(long value) { assign(1, value); }
        public int getVersion() { return value(2); } public void setVersion(int value) { assign(2, value); }
        public int getDate() { return value(3); } public void setDate(int value) { assign(3, value); }
        public List<Long> getCallParticipants() { return value(4); } public void setCallParticipants(List<Long> value) { assign(4, value); }
        public Frame3 getReason() { return value(5); } public void setReason(Frame3 value) { assign(5, value); }
    }
    public static class PhoneCallReceived extends Payload {
        /**
         * "lliil": 4 + 8 + 8 + 4 + 4 + 8 = 36 bytes.
         */
        public PhoneCallReceived() { super(0x79951428, "lliil"); }
        public long getId() { return value(0); } public void setId(long value) { assign(0, value); }
        public long getAccessHash() { return value(1); } public void setAccessHash(long value) { assign(1, value); }
        public int getVersion() { return value(2); } public void setVersion(int value) { assign(2, value); }
        public int getDate() { return value(3); } public void setDate(int value) { assign(3, value); }
        public long getParticipantId() { return value(4); } public void setParticipantId(long value) { assign(4, value); }
    }
    /**
     * Registered in PhoneCallReceived's place; the aliases return slots 0 to 4 in order.
     */
    public static class Index2 extends PhoneCallReceived {
        public long getStartTime() { return getId(); }
        public long getEndTime() { return getAccessHash(); }
        public int getCount() { return getVersion(); }
        public int getFlags() { return getDate(); }
        public long getChecksum() { return getParticipantId(); }
    }
    public static class PhoneCallConfirmed extends Payload {
        /**
         * Same layout as PhoneCallReceived, registered directly under its own descriptor.
         */
        public PhoneCallConfirmed() { super(0xf843d918, "lliil"); }
        public long getId() { return value(0); } public void setId(long value) { assign(0, value); }
        public long getAccessHash() { return value(1); } public void setAccessHash(long value) { assign(1, value); }
        public int getVersion() { return value(2); } public void setVersion(int value) { assign(2, value); }
        public int getDate() { return value(3); } public void setDate(int value) { assign(3, value); }
        public long getParticipantId() { return value(4); } public void setParticipantId(long value) { assign(4, value); }
    }
    public static class PhoneCallJoined extends Payload {
        /**
         * "lliivl": a vector of Chunk4 records at slot 4, then an int64.
         */
        public PhoneCallJoined() { super(0x39f9eb7a, "lliivl"); }
        public long getId() { return value(0); } public void setId(long value) { assign(0, value); }
        public long getAccessHash() { return value(1); } public void setAccessHash(long value) { assign(1, value); }
        public int getVersion() { return value(2); } public void setVersion(int value) { assign(2, value); }
        public int getDate() { return value(3); } public void setDate(int value) { assign(3, value); }
        public List<Chunk4> getCallParticipants() { return value(4); } public void setCallParticipants(List<Chunk4> value) { assign(4, value); }
        public long getInitiatorId() { return value(5); } public void setInitiatorId(long value) { assign(5, value); }
    }
    /**
     * Registered in PhoneCallJoined's place; getItems is slot 4 and getChecksum slot 5.
     */
    public static class Catalog extends PhoneCallJoined {
        public long getStartTime() { return getId(); }
        public long getEndTime() { return getAccessHash(); }
        public int getCount() { return getVersion(); }
        public int getFlags() { return getDate(); }
        public List<Chunk4> getItems() { return getCallParticipants(); }
        public long getChecksum() { return getInitiatorId(); }
    }
    public static class PhoneCallSignaling extends Payload {
        /**
         * "lliirl": a nested Chunk3 at slot 4 between the date and the sender id.
         */
        public PhoneCallSignaling() { super(0x16651e90, "lliirl"); }
        public long getId() { return value(0); } public void setId(long value) { assign(0, value); }
        public long getAccessHash() { return value(1); } public void setAccessHash(long value) { assign(1, value); }
        public int getVersion() { return value(2); } public void setVersion(int value) { assign(2, value); }
        public int getDate() { return value(3); } public void setDate(int value) { assign(3, value); }
        public Chunk3 getData() { return value(4); } public void setData(Chunk3 value) { assign(4, value); }
        public long getSenderId() { return value(5); } public void setSenderId(long value) { assign(5, value); }
    }
    /**
     * Four concrete forms below: a list, two strings and an empty one.
     */
    public abstract static class Chunk3 extends Node { protected Chunk3(int descriptor, String spec) { super(descriptor, spec); } }
    public static class ListChunk extends Chunk3 {
        /**
         * A vector of IceCandidateBase records; TagWithValue is the one concrete form.
         */
        public ListChunk() { super(0xcedd737b, "v"); }
        public List<IceCandidateBase> getItems() { return value(0); } public void setItems(List<IceCandidateBase> value) { assign(0, value); }
    }
    public static class LabelChunk extends Chunk3 {
        /**
         * One string; TextChunk below has the same layout under another descriptor.
         */
        public LabelChunk() { super(0x8a87b82d, "s"); }
        public String getText() { return value(0); } public void setText(String value) { assign(0, value); }
    }
    public static class TextChunk extends Chunk3 {
        public TextChunk() { super(0x8c6dd2a7, "s"); }
        public String getText() { return value(0); } public void setText(String value) { assign(0, value); }
    }
    public static class EmptyChunk extends Chunk3 {
        /**
         * Descriptor only, 4 bytes.
         */
        public EmptyChunk() { super(0x3c8a52f7, ""); }
    }
    public abstract static class IceCandidateBase extends Node { protected IceCandidateBase(int descriptor, String spec) { super(descriptor, spec); } }
    public static class TagWithValue extends IceCandidateBase {
        /**
         * "ssi": two strings then an int32; all empty and zero, 4 + 4 + 4 + 4 = 16 bytes.
         */
        public TagWithValue() { super(0xd94a9fe0, "ssi"); }
        public String getName() { return value(0); } public void setName(String value) { assign(0, value); }
        public String getLabel() { return value(1); } public void setLabel(String value) { assign(1, value); }
        public int getCount() { return value(2); } public void setCount(int value) { assign(2, value); }
    }
    /**
     * Five descriptor-only alternatives, each 4 bytes; SampleTableBox and PhoneCallDiscarded nest
     * one.
     */
    public abstract static class Frame3 extends Node { protected Frame3(int descriptor, String spec) { super(descriptor, spec); } }
    public static class RawFrame extends Frame3 {
        public RawFrame() { super(0xfbdcb52e, ""); }
    }
    public static class CompactFrame extends Frame3 {
        public CompactFrame() { super(0xaf09d0da, ""); }
    }
    public static class PaddedFrame extends Frame3 {
        public PaddedFrame() { super(0x80c2b7b5, ""); }
    }
    public static class HintSampleEntry extends Frame3 {
        public HintSampleEntry() { super(0xc59b7608, ""); }
    }
    /**
     * Like the four Frame3 forms above, the descriptor is its whole encoding.
     */
    public static class StubFrame extends Frame3 {
        public StubFrame() { super(0xccbb437e, ""); }
    }
}
