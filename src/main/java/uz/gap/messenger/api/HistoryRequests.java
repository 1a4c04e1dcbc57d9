/*
 * Builds the single request that loads one page of history for the call log view, from a rank and
 * score given by the caller.
 */
package uz.gap.messenger.api;

import codec.frame.Messages;
import codec.frame.NamedRecord;

import io.reactivex.Single;

import uz.gap.messenger.connection.SocketRequests;
import uz.gap.messenger.ui.controllers.CallLogViewModel;

public final class HistoryRequests {
    public static final Single<Messages.HistoryPage> loadHistoryRequest(CallLogViewModel.Companion companion, int rank, int score, CallLogViewModel callLogViewModel) {
        NamedRecord namedRecord = new NamedRecord();
        namedRecord.addRank(rank);
        namedRecord.addScore(score);
        Messages.CompositeSegment compositeSegment = new Messages.CompositeSegment();
        // The segment flag and the name are fixed values, so only rank and score vary between
        // calls.
        compositeSegment.setFlag(false);
        namedRecord.setDetail(compositeSegment);
        namedRecord.setName("");
        return SocketRequests.requestOnScheduler(callLogViewModel, namedRecord);
    }
}
