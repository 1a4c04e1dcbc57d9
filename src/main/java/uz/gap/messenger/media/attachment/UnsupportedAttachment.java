/*
 * Stands for an attachment kind that is not handled, keeping only a type string so it can be
 * written out and read back. Its stream layout is a version int followed by the string, and
 * serialize and parseMediaAttachment must agree on that order. As with LocationAttachment, one
 * lazily created instance reached through Companion.getParser acts as the parser. Parsing always
 * returns a new instance rather than the shared one.
 */
package uz.gap.messenger.media.attachment;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import uz.gap.messenger.ext.StreamReaders;
import uz.gap.messenger.ext.StreamWriters;

public final class UnsupportedAttachment extends MediaAttachment implements MediaAttachmentParser, Serializable {
   public static final Companion Companion = new Companion(null);
   // Lazily created instance that serves as the parser for unsupported attachments
   private static final kotlin.Lazy parser = kotlin.LazyKt.lazy(UnsupportedAttachmentInit.INSTANCE);
   private final String type;

   @Override
   public MediaAttachmentType getAttachmentType() {
      return MediaAttachmentType.UNSUPPORTED;
   }

   @Override
   public MediaAttachment parseMediaAttachment(InputStream iS) throws IOException {
      // version field, read and ignored
      StreamReaders.readInt(iS);
      // The stored string is whatever the stream holds, not the "Unsupported" label of the shared
      // parser instance.
      String type = StreamReaders.readString(iS);
      return new UnsupportedAttachment(type);
   }

   @Override
   public void serialize(OutputStream oS) {
      // Version 1 is written first so the layout matches what parseMediaAttachment skips before
      // reading the string.
      StreamWriters.writeInt(oS, this.version());
      StreamWriters.writeString(oS, this.type);
   }

   public int version() {
      return 1;
   }

   public UnsupportedAttachment(String type) {
      this.type = type;
   }

   public static final kotlin.Lazy getParserDelegate() {
      return parser;
   }

   public static final class Companion {
      static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UnsupportedAttachment.Companion.class), "parser", "getParser()Luz/gap/messenger/media/attachment/UnsupportedAttachment;"))};

      public final UnsupportedAttachment getParser() {
         kotlin.Lazy lazy = UnsupportedAttachment.getParserDelegate();
         UnsupportedAttachment.Companion companion = UnsupportedAttachment.Companion;
         KProperty property = $$delegatedProperties[0];
         return (UnsupportedAttachment) lazy.getValue();
      }

      private Companion() {
      }

      public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }
}
