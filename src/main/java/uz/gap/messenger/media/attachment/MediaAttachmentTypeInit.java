package uz.gap.messenger.media.attachment;

import h.a0.f0;
import h.f0.d.k_2;
import h.t;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

// Builds the raw value -> MediaAttachmentType lookup map
final class MediaAttachmentTypeInit extends k_2<Map<Integer, ? extends MediaAttachmentType>> implements h.f0.c.a<Map<Integer, ? extends MediaAttachmentType>> {
   public static final MediaAttachmentTypeInit INSTANCE;

   static {
      MediaAttachmentTypeInit instance = new MediaAttachmentTypeInit();
      INSTANCE = instance;
   }

   @Override
   public final Map<Integer, MediaAttachmentType> invoke() {
      MediaAttachmentType[] types = MediaAttachmentType.values();
      Collection collection = new ArrayList<>(types.length);
      for (MediaAttachmentType type : types) {
         // Keyed by raw value, not ordinal: VIDEO is 2 and AUDIO is 3, against their declaration
         // order. Raw values must stay unique or two types share a key.
         collection.add(t.a(type.getRaw(), type));
      }
      return f0.a(collection);
   }

   MediaAttachmentTypeInit() {
      super(0);
   }
}
