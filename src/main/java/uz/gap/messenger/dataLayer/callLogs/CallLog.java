/*
 * Record of one call: an identifier, its time, whether it was outgoing, why it ended and the other
 * user, plus a duration that only the second constructor sets.
 */
package uz.gap.messenger.dataLayer.callLogs;

import kotlin.jvm.internal.Intrinsics;

import uz.gap.messenger.call.CallDiscardReason;
import uz.gap.messenger.dataLayer.User;

public final class CallLog {

	/**
	 * Compared in equals and printed by toString, but exposed by no getter.
	 */
	private final long mid;
	private final long date;
	private final boolean outgoing;
	private final CallDiscardReason discardReason;
	private final User user;
	/** Seconds the call lasted; 0 for one that never connected. Not part of equality. */
	private int duration;

	/**
	 * Leaves duration at its default of 0.
	 */
	public CallLog(long mid, long date, boolean outgoing, CallDiscardReason discardReason, User user) {
		this.mid = mid;
		this.date = date;
		this.outgoing = outgoing;
		this.discardReason = discardReason;
		this.user = user;
	}

	public CallLog(long mid, long date, boolean outgoing, CallDiscardReason discardReason, User user, int duration) {
		this(mid, date, outgoing, discardReason, user);
		this.duration = duration;
	}

	public final int getDuration() {
		return duration;
	}

	public final long getDate() {
		return date;
	}

	public final CallDiscardReason getDiscardReason() {
		return discardReason;
	}

	public final boolean isOutgoing() {
		return outgoing;
	}

	public final User getUser() {
		return user;
	}

	/**
	 * Discard reason and user go through Intrinsics.areEqual, so two nulls count as equal; the
	 * fields checked here are the same ones hashCode mixes.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CallLog)) {
			return false;
		}

		CallLog callLog = (CallLog) obj;

		if (mid != callLog.mid) return false;
		if (date != callLog.date) return false;
		if (outgoing != callLog.outgoing) return false;
		if (!Intrinsics.areEqual(discardReason, callLog.discardReason)) return false;
		if (!Intrinsics.areEqual(user, callLog.user)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the fields with a multiplier of 31, counting a null reason or user as 0, so logs
		// that are equal under equals hash alike.
		int result = Long.hashCode(mid);
		result = 31 * result + Long.hashCode(date);
		result = 31 * result + (outgoing ? 1 : 0);
		result = 31 * result + (discardReason != null ? discardReason.hashCode() : 0);
		result = 31 * result + (user != null ? user.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// Duration is not printed.
		return "CallLog(mid=" + mid + ", date=" + date + ", outgoing=" + outgoing + ", discardReason=" + discardReason + ", user=" + user + ")";
	}

}
