/*
 * Builds the map from int code to MediaAttachmentType that MediaAttachmentType.Companion reads
 * lazily, pairing each enum value's raw code with the value itself.
 */
package uz.gap.messenger.media.attachment;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Lambda;
import kotlin.TuplesKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

// Builds the raw value -> MediaAttachmentType lookup map
final class MediaAttachmentTypeInit extends Lambda<Map<Integer, ? extends MediaAttachmentType>> implements kotlin.jvm.functions.Function0<Map<Integer, ? extends MediaAttachmentType>> {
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
         collection.add(TuplesKt.to(type.getRaw(), type));
      }
      // toMap keeps the last pair for a repeated key; every code in the enum is distinct, so each
      // of the eleven kinds gets its own entry.
      return MapsKt.toMap(collection);
   }

   MediaAttachmentTypeInit() {
      super(0);
   }
}
