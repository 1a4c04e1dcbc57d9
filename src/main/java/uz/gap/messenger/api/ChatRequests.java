/*
 * Builds the group-chat request records: creating a group from a title and users, a request
 * combining a chat id, a count and one user reference, removing a user, renaming, setting a chat
 * photo and reading chat info. Each method fills one record and passes it with groupChatViewModel
 * to SocketRequests.requestOnScheduler, returning that Single. Users are referenced either by id
 * alone or by id plus access hash, chosen by whether the hash is zero. Uploaded files are
 * referenced by their id and access hash.
 */
package uz.gap.messenger.api;

import codec.frame.ChatInfoRecord;
import codec.frame.EntryListRecord;
import codec.frame.ItemFieldRecord;
import codec.frame.Messages;
import codec.frame.NamedCounterRecord;
import codec.frame.TimedEntryRecord;
import codec.frame.TripleRecord;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import uz.gap.messenger.connection.SocketRequests;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.media.attachment.RemoteFile;
import uz.gap.messenger.ui.conversation.GroupChatViewModel;

public final class ChatRequests {
    public static final Single<Messages.Envelope> createGroupRequest(GroupChatViewModel.Companion companion, String title, List<User> users, GroupChatViewModel groupChatViewModel) {
        EntryListRecord entryListRecord = new EntryListRecord();
        entryListRecord.setName(title);
        // The capacity comes from collectionSizeOrDefault, which for a Collection is its size.
        // Three users give three BlockPadding items in list order, each holding only the user id,
        // and an empty list gives an empty item list.
        ArrayList<Messages.Item> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(users, 10));
        for (User user : users) {
            Messages.BlockPadding blockPadding = new Messages.BlockPadding();
            blockPadding.setId(user.getId());
            items.add(blockPadding);
        }
        entryListRecord.setItems(items);
        return SocketRequests.requestOnScheduler(groupChatViewModel, entryListRecord);
    }

    public static final Single<Messages.Envelope> forwardMessageRequest(GroupChatViewModel.Companion companion, long chatId, long accessHash, long userId, int count, GroupChatViewModel groupChatViewModel) {
        ItemFieldRecord itemFieldRecord = new ItemFieldRecord();
        itemFieldRecord.addLong(chatId);
        itemFieldRecord.addInt(count);
        // The access hash is only sent when it is known
        Messages.Item item;
        // Zero marks an unknown hash. For example, userId 42 with hash 0 gives a BlockPadding
        // holding only 42, while any nonzero hash, negative ones included, gives a BlockIndex with
        // both values.
        if (accessHash != 0L) {
            Messages.BlockIndex blockIndex = new Messages.BlockIndex();
            item = blockIndex;
            blockIndex.setId(userId);
            blockIndex.setAccessHash(accessHash);
        } else {
            Messages.BlockPadding blockPadding = new Messages.BlockPadding();
            item = blockPadding;
            blockPadding.setId(userId);
        }
        itemFieldRecord.setItemPart(item);
        return SocketRequests.requestOnScheduler(groupChatViewModel, itemFieldRecord);
    }

    public static final Single<Messages.Envelope> removeMemberRequest(GroupChatViewModel.Companion companion, long chatId, long accessHash, long userId, GroupChatViewModel groupChatViewModel) {
        TimedEntryRecord timedEntryRecord = new TimedEntryRecord();
        timedEntryRecord.addTimestamp(chatId);
        Messages.Item item;
        // The same zero test as forwardMessageRequest applies here: a nonzero access hash is sent
        // beside the user id, and a zero one leaves the id alone.
        if (accessHash != 0L) {
            Messages.BlockIndex blockIndex = new Messages.BlockIndex();
            item = blockIndex;
            blockIndex.setId(userId);
            blockIndex.setAccessHash(accessHash);
        } else {
            Messages.BlockPadding blockPadding = new Messages.BlockPadding();
            item = blockPadding;
            blockPadding.setId(userId);
        }
        timedEntryRecord.setEntry(item);
        return SocketRequests.requestOnScheduler(groupChatViewModel, timedEntryRecord);
    }

    public static final Single<Messages.Envelope> renameChatRequest(GroupChatViewModel.Companion companion, long chatId, String name, GroupChatViewModel groupChatViewModel) {
        NamedCounterRecord namedCounterRecord = new NamedCounterRecord();
        // Only the chat id and the new name are sent, and the name is passed as given, empty or
        // null included.
        namedCounterRecord.addCount(chatId);
        namedCounterRecord.setName(name);
        return SocketRequests.requestOnScheduler(groupChatViewModel, namedCounterRecord);
    }

    public static final Single<Messages.Envelope> uploadAvatarRequest(GroupChatViewModel.Companion companion, long chatId, RemoteFile remoteFile, GroupChatViewModel groupChatViewModel) {
        TripleRecord tripleRecord = new TripleRecord();
        tripleRecord.addCount(chatId);
        // The first part is a default-constructed PhotoParams, and the file is named only by its
        // id and access hash in the second part. A null remoteFile throws at getId before anything
        // is sent.
        tripleRecord.setFirst(new Messages.PhotoParams());
        Messages.LongPairMediaBox longPairMediaBox = new Messages.LongPairMediaBox();
        longPairMediaBox.addFirst(remoteFile.getId());
        longPairMediaBox.addSecond(remoteFile.getAccessHash());
        tripleRecord.setSecond(longPairMediaBox);
        return SocketRequests.requestOnScheduler(groupChatViewModel, tripleRecord);
    }

    public static final Single<Messages.ChatInfo> chatInfoRequest(GroupChatViewModel.Companion companion, long chatId, GroupChatViewModel groupChatViewModel) {
        ChatInfoRecord chatInfoRecord = new ChatInfoRecord();
        // The chat id is the only field set, and the answer arrives typed as Messages.ChatInfo.
        chatInfoRecord.setChatId(chatId);
        return SocketRequests.requestOnScheduler(groupChatViewModel, chatInfoRecord);
    }
}
