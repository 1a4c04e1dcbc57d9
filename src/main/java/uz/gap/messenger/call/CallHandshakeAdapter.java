package uz.gap.messenger.call;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import codec.frame.Messages;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CallHandshakeAdapter {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Any other chunk, including null and EmptyChunk, gives null instead of an exception, so
         * callers must handle a null payload.
         */
        public static CallPayload toDomain(Messages.Chunk3 chunk) {
            if (chunk instanceof Messages.ListChunk) {
                List<Messages.IceCandidateBase> candidates = ((Messages.ListChunk) chunk).getItems();
                return new CallGroupIceCandidatesHandshake(fromCandidateList(candidates));
            } else if (chunk instanceof Messages.LabelChunk) {
                String sdp = ((Messages.LabelChunk) chunk).getText();
                return new CallGroupKeyHandshake(sdp);
            } else if (chunk instanceof Messages.TextChunk) {
                String sdp2 = ((Messages.TextChunk) chunk).getText();
                return new CallSessionId(sdp2);
            } else {
                return null;
            }
        }

        public static Messages.Chunk3 toProtocol(CallPayload payload) {
            if (payload instanceof CallGroupKeyHandshake) {
                Messages.LabelChunk labelChunk = new Messages.LabelChunk();
                labelChunk.setText(((CallGroupKeyHandshake) payload).getKey());
                return labelChunk;
            } else if (payload instanceof CallSessionId) {
                Messages.TextChunk textChunk = new Messages.TextChunk();
                textChunk.setText(((CallSessionId) payload).getValue());
                return textChunk;
            } else if (payload instanceof CallGroupIceCandidatesHandshake) {
                Messages.ListChunk listChunk = new Messages.ListChunk();
                listChunk.setItems(toCandidateList(((CallGroupIceCandidatesHandshake) payload).getCandidates()));
                return listChunk;
            } else {
                return new Messages.EmptyChunk();
            }
        }

        private static List<Messages.IceCandidateBase> toCandidateList(List<CallGroupIceCandidatesHandshake.IceCandidates> candidates) {
            // The capacity is the list's size, or 10 when the size cannot be read; it only
            // presizes the buffer.
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(candidates, 10));
            for (CallGroupIceCandidatesHandshake.IceCandidates iceCandidates : candidates) {
                Messages.TagWithValue tagWithValue = new Messages.TagWithValue();
                // id goes to name, the candidate line to label and the media line index to count.
                // fromCandidateList reads the same three fields back, so both sides must change together.
                tagWithValue.setName(iceCandidates.getId());
                tagWithValue.setLabel(iceCandidates.getCandidates());
                tagWithValue.setCount(iceCandidates.getLabel());
                arrayList.add(tagWithValue);
            }
            return arrayList;
        }

        private static List<CallGroupIceCandidatesHandshake.IceCandidates> fromCandidateList(List<? extends Messages.IceCandidateBase> input) {
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(input, 10));
            Iterator<? extends Messages.IceCandidateBase> it = input.iterator();
            while (true) {
                // Reset on each pass, so an item that is not a TagWithValue adds null, which
                // filterNotNull then drops. The result can therefore be shorter than the input.
                // Example: three items where the middle one is some other IceCandidateBase type
                // give a two-element list.
                CallGroupIceCandidatesHandshake.IceCandidates iceCandidates = null;
                if (!it.hasNext()) {
                    return CollectionsKt.filterNotNull(arrayList);
                }
                Messages.IceCandidateBase item = it.next();
                if (item instanceof Messages.TagWithValue) {
                    String id = ((Messages.TagWithValue) item).getName();
                    int count = ((Messages.TagWithValue) item).getCount();
                    String candidate = ((Messages.TagWithValue) item).getLabel();
                    // The count field becomes the second constructor argument, which
                    // toCandidateList fills from getLabel. The label text becomes the third
                    // argument, which toCandidateList fills from getCandidates.
                    iceCandidates = new CallGroupIceCandidatesHandshake.IceCandidates(id, count, candidate);
                }
                arrayList.add(iceCandidates);
            }
        }
    }
}
