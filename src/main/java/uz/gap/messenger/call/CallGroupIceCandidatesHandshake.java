/*
 * Carries a list of ICE candidate entries for a group call as one handshake message. Each
 * IceCandidates entry is an immutable value of id, label and candidate string, with field-wise
 * equality and hashing, so entries can be compared by content, for example inside sets or maps.
 */
package uz.gap.messenger.call;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CallGroupIceCandidatesHandshake extends CallGroupHandshake {
    /**
     * Stored by reference from the constructor; nothing here checks or copies it.
     */
    private final List<IceCandidates> candidates;

    public final List<IceCandidates> getCandidates() {
        return candidates;
    }

    public CallGroupIceCandidatesHandshake(List<IceCandidates> candidates) {
        this.candidates = candidates;
    }

    public static final class IceCandidates {
        private final String id;
        private final int label;
        private final String candidates;

        public final String getCandidates() {
            return this.candidates;
        }

        public final String getId() {
            return this.id;
        }

        public final int getLabel() {
            return this.label;
        }

        public IceCandidates(String id, int label, String candidates) {
            this.id = id;
            this.label = label;
            this.candidates = candidates;
        }

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            IceCandidates iceCandidates = (IceCandidates) (!(obj instanceof IceCandidates) ? null : obj);
            // Null id or candidates strings match only other nulls; a null argument or another
            // class gives false.
            if (iceCandidates == null || !Intrinsics.areEqual(this.id, iceCandidates.id) || this.label != iceCandidates.label || !Intrinsics.areEqual(this.candidates, iceCandidates.candidates)) {
                return false;
            }
            return true;
        }

        @Override // java.lang.Object
        public int hashCode() {
            String str = this.id;
            // Folds id, label and candidates with factor 31, a null string counting 0; e.g. id
            // null, label 1, candidates null gives (0*31+1)*31+0 = 31.
            int hashCode = ((str != null ? str.hashCode() : 0) * 31 + Integer.hashCode(this.label)) * 31;
            String str2 = this.candidates;
            return hashCode + (str2 != null ? str2.hashCode() : 0);
        }

        @Override // java.lang.Object
        public String toString() {
            return "IceCandidates(id=" + this.id + ", label=" + this.label + ", candidates=" + this.candidates + ")";
        }
    }
}
