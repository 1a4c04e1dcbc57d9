/*
 * Supplies the initializer for LocationAttachment's lazy parser; INSTANCE is the one object handed
 * to the lazy delegate, which calls invoke at most once to build a LocationAttachment at 0.0, 0.0.
 */
package uz.gap.messenger.media.attachment;

import kotlin.jvm.internal.Lambda;

// Creates the shared parser instance of LocationAttachment
final class LocationAttachmentParserInit extends Lambda<LocationAttachment> implements kotlin.jvm.functions.Function0<LocationAttachment> {
   public static final LocationAttachmentParserInit INSTANCE;

   static {
      LocationAttachmentParserInit instance = new LocationAttachmentParserInit();
      INSTANCE = instance;
   }

   @Override
   public final LocationAttachment invoke() {
      return new LocationAttachment(0.0, 0.0);
   }

   LocationAttachmentParserInit() {
      super(0);
   }
}
