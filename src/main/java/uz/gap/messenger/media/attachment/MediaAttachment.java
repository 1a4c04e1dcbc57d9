/*
 * Base for attachments: each subclass reports its type and writes itself to a stream.
 */
package uz.gap.messenger.media.attachment;

import java.io.OutputStream;
import java.io.Serializable;

public abstract class MediaAttachment implements Serializable {
   public abstract MediaAttachmentType getAttachmentType();

   public abstract void serialize(OutputStream oS);
}
