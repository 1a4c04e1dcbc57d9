/*
 * Builds two dialog-list requests, a page of dialogs by offset and limit and a lookup by a single
 * id. Each is sent through SocketRequests.requestOnScheduler with dialogsViewModel.
 */
package uz.gap.messenger.api;

import codec.frame.IntList;
import codec.frame.IntPairRecord;
import codec.frame.Messages;

import io.reactivex.Single;

import java.util.List;

import uz.gap.messenger.connection.SocketRequests;
import uz.gap.messenger.ui.controllers.DialogsViewModel;

public final class SettingsRequests {
    public static final Single<Messages.Dialogs> loadDialogsRequest(DialogsViewModel.Companion companion, int offset, int limit, DialogsViewModel dialogsViewModel) {
        IntPairRecord intPairRecord = new IntPairRecord();
        // Limit and offset pass through unchecked, so zero or negative values reach the record as
        // given.
        intPairRecord.setLimit(limit);
        intPairRecord.setOffset(offset);
        return SocketRequests.requestOnScheduler(dialogsViewModel, intPairRecord);
    }

    public static final Single<List<Integer>> fetchIdsRequest(DialogsViewModel.Companion companion, int id, DialogsViewModel dialogsViewModel) {
        IntList intList = new IntList();
        // Only one id is put in the list, though the answer is typed as a List of Integer.
        intList.addItem(id);
        return SocketRequests.requestOnScheduler(dialogsViewModel, intList);
    }
}
