package uz.gap.messenger.media.attachment;

import h.f0.d.k_2;

// Creates the shared parser instance of UnsupportedAttachment
final class UnsupportedAttachmentInit extends k_2<UnsupportedAttachment> implements h.f0.c.a<UnsupportedAttachment> {
   public static final UnsupportedAttachmentInit INSTANCE;

   static {
      UnsupportedAttachmentInit instance = new UnsupportedAttachmentInit();
      INSTANCE = instance;
   }

   @Override
   public final UnsupportedAttachment invoke() {
      // This type string is never read during parsing; parseMediaAttachment takes the type from
      // the stream.
      return new UnsupportedAttachment("Unsupported");
   }

   UnsupportedAttachmentInit() {
      super(0);
   }
}
