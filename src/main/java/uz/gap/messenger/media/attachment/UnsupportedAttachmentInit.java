/*
 * Supplies the initializer for UnsupportedAttachment's lazy parser; the "Unsupported" label it
 * sets is never read when parsing, since parse builds a new instance from the stream.
 */
package uz.gap.messenger.media.attachment;

import kotlin.jvm.internal.Lambda;

// Creates the shared parser instance of UnsupportedAttachment
final class UnsupportedAttachmentInit extends Lambda<UnsupportedAttachment> implements kotlin.jvm.functions.Function0<UnsupportedAttachment> {
   public static final UnsupportedAttachmentInit INSTANCE;

   static {
      UnsupportedAttachmentInit instance = new UnsupportedAttachmentInit();
      INSTANCE = instance;
   }

   @Override
   public final UnsupportedAttachment invoke() {
      return new UnsupportedAttachment("Unsupported");
   }

   UnsupportedAttachmentInit() {
      super(0);
   }
}
