package uz.gap.messenger.media.attachment;

import h.f0.d.a0;
import h.f0.d.u;
import h.k0.l_2;
import h.m_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import uz.gap.messenger.ext.StreamReaders;
import uz.gap.messenger.ext.StreamWriters;

@m_2(d1 = "\0<\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\u0018\0 \u00162\u00020\u00012\u00020\u00022\u00020\u0003:\u0001\u0016B\u000f\b\u0016\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\u0010\u0010\r\u001a\u00020\u00012\u0006\u0010\u000e\u001a\u00020\u000fH\u0016J\u0010\u0010\u0010\u001a\u00020\u00112\u0006\u0010\u0012\u001a\u00020\u0013H\u0016J\b\u0010\u0014\u001a\u00020\u0015H\u0016R\u0014\u0010\u0007\u001a\u00020\b8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\t\u0010\nR\u0011\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\b\n\0\u001a\u0004\b\u000b\u0010\f\u00a8\u0006\u0017", d2 = {"Luz/gap/messenger/media/attachment/UnsupportedAttachment;",
        "Luz/gap/messenger/media/attachment/MediaAttachment;",
        "Luz/gap/messenger/media/attachment/MediaAttachmentParser;", "Ljava/io/Serializable;", "type", "",
        "(Ljava/lang/String;)V", "attachmentType", "Luz/gap/messenger/media/attachment/MediaAttachmentType;",
        "getAttachmentType", "()Luz/gap/messenger/media/attachment/MediaAttachmentType;", "getType",
        "()Ljava/lang/String;", "parseMediaAttachment", "iS", "Ljava/io/InputStream;", "serialize", "", "oS",
        "Ljava/io/OutputStream;", "version", "", "Companion", "app_release"}, mv = {1, 1, 13})
public final class UnsupportedAttachment extends MediaAttachment implements MediaAttachmentParser, Serializable {
   public static final Companion Companion = new Companion(null);
   // Lazily created instance that serves as the parser for unsupported attachments
   private static final h.g_2 parser = h.i_2.a(UnsupportedAttachmentInit.INSTANCE);
   private final String type;

   @Override
   public MediaAttachmentType getAttachmentType() {
      return MediaAttachmentType.UNSUPPORTED;
   }

   @Override
   public MediaAttachment parseMediaAttachment(InputStream iS) throws IOException {
      // version field, read and ignored
      StreamReaders.readInt(iS);
      String type = StreamReaders.readString(iS);
      return new UnsupportedAttachment(type);
   }

   @Override
   public void serialize(OutputStream oS) {
      StreamWriters.writeInt(oS, this.version());
      StreamWriters.writeString(oS, this.type);
   }

   public int version() {
      return 1;
   }

   public UnsupportedAttachment(String type) {
      this.type = type;
   }

   public static final h.g_2 getParserDelegate() {
      return parser;
   }

   public static final class Companion {
      static final l_2[] $$delegatedProperties = {a0.a(new u(a0.a(UnsupportedAttachment.Companion.class), "parser", "getParser()Luz/gap/messenger/media/attachment/UnsupportedAttachment;"))};

      public final UnsupportedAttachment getParser() {
         h.g_2 lazy = UnsupportedAttachment.getParserDelegate();
         UnsupportedAttachment.Companion companion = UnsupportedAttachment.Companion;
         l_2 property = $$delegatedProperties[0];
         return (UnsupportedAttachment) lazy.getValue();
      }

      private Companion() {
      }

      public Companion(h.f0.d.g_2 marker) {
         this();
      }
   }
}
