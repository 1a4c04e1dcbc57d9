package uz.gap.messenger.media.attachment;

import h.f0.d.k_2;

// Creates the shared parser instance of LocationAttachment
final class LocationAttachmentParserInit extends k_2<LocationAttachment> implements h.f0.c.a<LocationAttachment> {
   public static final LocationAttachmentParserInit INSTANCE;

   static {
      LocationAttachmentParserInit instance = new LocationAttachmentParserInit();
      INSTANCE = instance;
   }

   @Override
   public final LocationAttachment invoke() {
      // The coordinates here are never read during parsing; parseMediaAttachment builds a new
      // attachment from the stream.
      return new LocationAttachment(0.0, 0.0);
   }

   LocationAttachmentParserInit() {
      super(0);
   }
}
