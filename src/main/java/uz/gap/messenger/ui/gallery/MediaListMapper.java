/*
 * Turns a server reply into the gallery's list of media messages, and is used as an RxJava mapping
 * step. Two reply kinds are supported, and both take the same path. First the reply's user records
 * are converted and handed to UserViewModel to be saved. Then each section is converted to a
 * Message2 and then to a MediaMessage, and any step that yields null drops that entry. Any other
 * reply kind throws, and users are always saved before the list is returned.
 */
package uz.gap.messenger.ui.gallery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import codec.frame.Messages;

import io.reactivex.functions.Function;

import kotlin.collections.CollectionsKt;

import uz.gap.messenger.dataLayer.MediaMessage;
import uz.gap.messenger.dataLayer.Message2;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.ext.ApiConvertersKt;
import uz.gap.messenger.ui.controllers.UserViewModel;

final class MediaListMapper implements Function<Messages.Report, List<MediaMessage>> {
    /**
     * The mapper keeps no state, so this one shared instance can serve every call, such as the
     * Single.map in SharedMediaItemViewModel.
     */
    public static final MediaListMapper INSTANCE = new MediaListMapper();

    MediaListMapper() {
    }

    /** The stored form of the reply's user records; unknown kinds are left out. */
    private static List<User> toUsers(List<Messages.Chunk4> records) {
        List<User> users = new ArrayList<>();
        for (Messages.Chunk4 record : records) {
            User user = ApiConvertersKt.toUser(record);
            // A record that converts to null is skipped rather than stored as a null user.
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    @Override
    public final List<MediaMessage> apply(Messages.Report it) {

        // The two branches differ only in the cast type, and both read records and sections the
        // same way.
        if (it instanceof Messages.IndexedRoot) {
            UserViewModel.Companion companion = UserViewModel.Companion;
            List<Messages.Chunk4> receivesMessage = ((Messages.IndexedRoot) it).getRecords();
            // Users are saved before any message is converted, so the senders are already handed
            // over by the time the list reaches subscribers.
            companion.saveUsersFromUpdates(toUsers(receivesMessage));
            Iterable rawMessages = ((Messages.IndexedRoot) it).getSections();
            // collectionSizeOrDefault gives the size when the sections form a Collection and 10
            // otherwise, so the value only presizes the list.
            ArrayList converted = new ArrayList(CollectionsKt.collectionSizeOrDefault(rawMessages, 10));
            Iterator rawIterator = rawMessages.iterator();

            while(rawIterator.hasNext()) {
                Messages.BoxContainer rawMessage = (Messages.BoxContainer)rawIterator.next();
                // toMessage may return null, and the null is kept here and filtered out in the
                // next pass.
                converted.add(ApiConvertersKt.toMessage(rawMessage));
            }

            Iterable messages = (List)converted;
            Collection mediaMessages = (Collection)(new ArrayList());
            Iterator messageIterator = messages.iterator();

            while(messageIterator.hasNext()) {
                Message2 message = (Message2)messageIterator.next();
                // For example, converted entries [m1, null, m3] where toMediaMessage(m3) is null
                // give a list holding only the media form of m1.
                MediaMessage mediaMessage = message != null ? ApiConvertersKt.toMediaMessage(message) : null;
                if (mediaMessage != null) {
                    mediaMessages.add(mediaMessage);
                }
            }

            return (List)mediaMessages;
        } else if (it instanceof Messages.LinkedRoot) {
            UserViewModel.Companion companion = UserViewModel.Companion;
            List<Messages.Chunk4> receivesMessage = ((Messages.LinkedRoot) it).getRecords();
            companion.saveUsersFromUpdates(toUsers(receivesMessage));
            Iterable rawMessages = ((Messages.LinkedRoot) it).getSections();
            ArrayList converted = new ArrayList(CollectionsKt.collectionSizeOrDefault(rawMessages, 10));
            Iterator rawIterator = rawMessages.iterator();

            while(rawIterator.hasNext()) {
                Messages.BoxContainer rawMessage = (Messages.BoxContainer)rawIterator.next();
                converted.add(ApiConvertersKt.toMessage(rawMessage));
            }

            Iterable messages = (List)converted;
            Collection mediaMessages = (Collection)(new ArrayList());
            Iterator messageIterator = messages.iterator();

            while(messageIterator.hasNext()) {
                Message2 message = (Message2)messageIterator.next();
                MediaMessage mediaMessage = message != null ? ApiConvertersKt.toMediaMessage(message) : null;
                if (mediaMessage != null) {
                    mediaMessages.add(mediaMessage);
                }
            }

            return (List)mediaMessages;
        } else {
            // Inside Single.map this exception becomes the stream's error, so the subscriber's
            // error consumer receives it instead of a list.
            throw new UnsupportedOperationException(it + " is unsupported");
        }
    }
}
