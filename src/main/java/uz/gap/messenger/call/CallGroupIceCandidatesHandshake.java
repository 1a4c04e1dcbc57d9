package uz.gap.messenger.call;

import java.util.List;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(d1 = "\0\u0016\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0002\b\u0005\u0018\u00002\u00020\u0001:\u0001\bB\u0013\u0012\f\u0010\u0002\u001a\b\u0012\u0004\u0012\u00020\u00040\u0003\u00a2\u0006\u0002\u0010\u0005R\u0017\u0010\u0002\u001a\b\u0012\u0004\u0012\u00020\u00040\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u0006\u0010\u0007\u00a8\u0006\t", d2 = {"Luz/gap/messenger/call/CallGroupIceCandidatesHandshake;", "Luz/gap/messenger/call/CallGroupHandshake;", "candidates", "", "Luz/gap/messenger/call/CallGroupIceCandidatesHandshake$IceCandidates;", "(Ljava/util/List;)V", "getCandidates", "()Ljava/util/List;", "IceCandidates", "app_release"}, k = 1, mv = {1, 1, 13})
public final class CallGroupIceCandidatesHandshake extends CallGroupHandshake {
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
            if (iceCandidates == null || !Intrinsics.areEqual(this.id, iceCandidates.id) || this.label != iceCandidates.label || !Intrinsics.areEqual(this.candidates, iceCandidates.candidates)) {
                return false;
            }
            return true;
        }

        @Override // java.lang.Object
        public int hashCode() {
            String str = this.id;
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
