package uz.gap.messenger.media.attachment;

import h.f0.d.a0;
import h.f0.d.u;
import h.k0.l_2;
import h.m_2;

import java.io.Serializable;
import java.util.Map;

@m_2(d1 = "\0\u0016\n\u0002\u0018\u0002\n\u0002\u0010\u0010\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0010\b\u0086\u0001\u0018\0 \u00132\b\u0012\u0004\u0012\u00020\u00000\u00012\u00020\u0002:\u0001\u0013B\u000f\b\u0002\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0005R\u0011\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0006\u0010\u0007j\u0002\b\bj\u0002\b\tj\u0002\b\nj\u0002\b\u000bj\u0002\b\fj\u0002\b\rj\u0002\b\u000ej\u0002\b\u000fj\u0002\b\u0010j\u0002\b\u0011j\u0002\b\u0012\u00a8\u0006\u0014", d2 = {"Luz/gap/messenger/media/attachment/MediaAttachmentType;",
        "", "Ljava/io/Serializable;", "raw", "", "(Ljava/lang/String;II)V", "getRaw", "()I", "UNSUPPORTED", "NONE",
        "IMAGE", "AUDIO", "VIDEO", "CONTACT", "LOCATION", "REPLY", "FORWARD", "DOCUMENT", "ACTION", "Companion",
        "app_release"}, mv = {1, 1, 13})
public enum MediaAttachmentType implements Serializable {
   UNSUPPORTED(-1),
   NONE(0),
   IMAGE(1),
   AUDIO(3),
   VIDEO(2),
   CONTACT(4),
   LOCATION(5),
   REPLY(6),
   FORWARD(7),
   DOCUMENT(8),
   ACTION(9);

   public static final MediaAttachmentType.Companion Companion;
   private static final h.g_2 cacheValues;
   private final int raw;

   static {
      Companion = new MediaAttachmentType.Companion(null);
      // raw value -> type, built on first lookup
      cacheValues = h.i_2.a(MediaAttachmentTypeInit.INSTANCE);
   }

   private MediaAttachmentType(int raw) {
      this.raw = raw;
   }

   public final int getRaw() {
      return this.raw;
   }

   public static final class Companion {
      static final l_2[] $$delegatedProperties = {a0.a(new u(a0.a(MediaAttachmentType.Companion.class), "cacheValues", "getCacheValues()Ljava/util/Map;"))};

      private final Map<Integer, MediaAttachmentType> getCacheValues() {
         h.g_2 lazy = MediaAttachmentType.cacheValues;
         MediaAttachmentType.Companion companion = MediaAttachmentType.Companion;
         l_2 property = $$delegatedProperties[0];
         return (Map) lazy.getValue();
      }

      // Unknown raw values map to NONE
      public final MediaAttachmentType fromRaw(int raw) {
         MediaAttachmentType type = (MediaAttachmentType) this.getCacheValues().get(raw);
         if (type == null) {
            type = MediaAttachmentType.NONE;
         }

         return type;
      }

      private Companion() {
      }

      public Companion(h.f0.d.g_2 marker) {
         this();
      }
   }
}
