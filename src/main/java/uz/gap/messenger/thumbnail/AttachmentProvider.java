/*
 * Supplies an AttachmentFile to whoever holds the provider.
 */
package uz.gap.messenger.thumbnail;

import uz.gap.messenger.media.attachment.AttachmentFile;

public interface AttachmentProvider {
    AttachmentFile getAttachment();
}
