/*
 * Enumerates attachment kinds, each tagged with an int code, and maps codes back to kinds through
 * Companion.fromRaw. The code-to-kind map is built once, on the first lookup, by
 * MediaAttachmentTypeInit and then reused for every later call.
 */
package uz.gap.messenger.media.attachment;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty;

import java.io.Serializable;
import java.util.Map;

public enum MediaAttachmentType implements Serializable {
   UNSUPPORTED(-1),
   NONE(0),
   IMAGE(1),
   /**
    * Codes need not follow declaration order: AUDIO is 3 and VIDEO is 2, so lookups must go by raw
    * and not by ordinal().
    */
   AUDIO(3),
   VIDEO(2),
   CONTACT(4),
   LOCATION(5),
   REPLY(6),
   FORWARD(7),
   DOCUMENT(8),
   ACTION(9);

   public static final MediaAttachmentType.Companion Companion;
   private static final kotlin.Lazy cacheValues;
   private final int raw;

   static {
      Companion = new MediaAttachmentType.Companion(null);
      // raw value -> type, built on first lookup
      cacheValues = kotlin.LazyKt.lazy(MediaAttachmentTypeInit.INSTANCE);
   }

   private MediaAttachmentType(int raw) {
      this.raw = raw;
   }

   public final int getRaw() {
      return this.raw;
   }

   public static final class Companion {
      static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MediaAttachmentType.Companion.class), "cacheValues", "getCacheValues()Ljava/util/Map;"))};

      private final Map<Integer, MediaAttachmentType> getCacheValues() {
         kotlin.Lazy lazy = MediaAttachmentType.cacheValues;
         MediaAttachmentType.Companion companion = MediaAttachmentType.Companion;
         KProperty property = $$delegatedProperties[0];
         return (Map) lazy.getValue();
      }

      // Unknown raw values map to NONE
      public final MediaAttachmentType fromRaw(int raw) {
         // Looks the code up in the map: fromRaw(3) yields AUDIO, fromRaw(-1) yields UNSUPPORTED
         // because -1 is in the map, and a code such as 10 finds nothing and falls through to
         // NONE.
         MediaAttachmentType type = (MediaAttachmentType) this.getCacheValues().get(raw);
         if (type == null) {
            type = MediaAttachmentType.NONE;
         }

         return type;
      }

      private Companion() {
      }

      public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }
}
