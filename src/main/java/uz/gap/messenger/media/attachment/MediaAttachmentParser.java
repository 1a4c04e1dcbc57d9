/*
 * Contract for reading one attachment back from an input stream.
 */
package uz.gap.messenger.media.attachment;

import java.io.IOException;
import java.io.InputStream;

public interface MediaAttachmentParser {
   MediaAttachment parseMediaAttachment(InputStream iS) throws IOException;
}
