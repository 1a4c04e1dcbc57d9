/*
 * Tracks the client's position in the server update timeline and pulls missed updates page by
 * page. MessagesStorage keeps the position as one long point, counter*16 + tag; currentTimeline
 * unpacks it and dispatchTimelineUpdated packs and saves it. handleNextTimelineDifference sends a
 * CounterRecord for a position, maps the reply through DiffMapper and applies it with
 * UpdatesCenter. It saves the new point and repeats while hasNext holds, then sets the connection
 * state to ONLINE.
 */
package uz.gap.messenger.connection

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import codec.frame.CounterRecord
import codec.frame.FlagRecord
import codec.frame.Messages
import io.reactivex.Single
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uz.gap.messenger.connection.updates.UpdatesCenter
import uz.gap.messenger.dataLayer.Message2
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.ext.disposeSingleOnDestroy
import uz.gap.messenger.ext.subscribeSingle

class TimelineManager(application: Application) : SocketViewModel(application) {
    /**
     * Starts disposed so the first difference request has nothing to cancel. It holds only the
     * latest request chain.
     */
    private var differenceDisposable = Disposables.disposed()

    /**
     * True only when the stored point is exactly -1.
     */
    fun isNotSet() = MessagesStorage.storage().lastPoint() == -1L

    // A timeline point packs the counter and the tag (0..15) into one number
    fun timelinePoint(timeline: Messages.ExtendedEntry = currentTimeline()) = timeline.counter * 16 + timeline.tag

    /**
     * Example: local counter 5, tag 15 gives 95; remote counter 6, tag 0 gives 96 = 95 + 1, so the
     * remote entry is next. A local point of 0 accepts any remote entry.
     */
    fun isNext(remoteTimeline: Messages.ExtendedEntry): Boolean {
        val remotePoint = timelinePoint(remoteTimeline)
        val localPoint = timelinePoint()
        return localPoint == 0L || localPoint + 1 == remotePoint
    }
    /**
     * True when the remote point is not ahead of the stored one; for example, a stored 96 skips a
     * remote 96 or lower.
     */
    fun shouldBeSkipped(remoteTimeline: Messages.ExtendedEntry) = timelinePoint(this@TimelineManager.currentTimeline()) >= timelinePoint(remoteTimeline)

    @Synchronized
    fun dispatchTimelineUpdated(timeline: Messages.ExtendedEntry) {
        // Logs the packed point, then point/16 and point%16, which recover the counter and the
        // tag.
        Timber.d("timeline-updated to [${timelinePoint(timeline)}, ${timelinePoint(timeline) / 16}, ${timelinePoint(timeline) % 16}]")
        MessagesStorage.storage().saveLastPoint(timelinePoint(timeline))
    }

    @Synchronized
    fun currentTimeline(): Messages.ExtendedEntry {
        // Unpacks the point: 95 gives counter 5 and tag 15. For -1, Kotlin's truncating division
        // gives counter 0 and tag -1.
        val point = MessagesStorage.storage().lastPoint()
        return Messages.ExtendedEntry().apply {
            counter = point / 16
            tag = (point % 16).toInt()
        }
    }

    fun handleNextTimelineDifference(fromRaceCondition: Boolean, timeline: Messages.ExtendedEntry = currentTimeline()) {
        val state = if (fromRaceCondition) ConnectionService.ConnectionState.RACE_CONDITION_UPDATE else ConnectionService.ConnectionState.UPDATING
        // Writes the state only when it differs from the current one.
        if (ConnectionService.stateHolder.get() != state) ConnectionService.stateHolder.set(state)
        // Cancels any in-flight request so that only one difference chain runs; a new call
        // replaces the old chain.
        if (!differenceDisposable.isDisposed) differenceDisposable.dispose()
        differenceDisposable = getNextDifferenceFrame2(this, timeline)
            .observeOn(Schedulers.single())
            .subscribeSingle(Consumer {
                // The updates are applied before the new point is saved.
                UpdatesCenter.applyUpdates(it)
                (it.state?.index as? Messages.ExtendedEntry)?.let { timeline ->
                    Timber.d("Updating difference[${timelinePoint(timeline)}] timeline")
                    // it.timeline is derived from state.index, the same entry checked just above.
                    dispatchTimelineUpdated(it.timeline)
                }
                if (it.hasNext) {
                    // The next request starts from the timeline this reply returned, not from the
                    // stored point.
                    handleNextTimelineDifference(fromRaceCondition, it.timeline)
                } else {
                    Timber.i("Up to date with server")
                    // Runs only after a page arrives with hasNext false, so ONLINE is set once the
                    // whole chain is done.
                    ConnectionService.stateHolder.set(ConnectionService.ConnectionState.ONLINE)
                }
            })
    }

    private fun getNextDifferenceFrame2(owner: LifecycleOwner, since: Messages.ExtendedEntry) =
        requestOnScheduler(CounterRecord().apply {
            // The request carries the unpacked position: total gets the counter and count gets the
            // tag.
            total = since.counter
            count = since.tag
            Timber.d("Getting differences since [current]=[${timelinePoint(since)}, %d, %d]", total, count)
        }).disposeSingleOnDestroy(owner)
            .map(DiffMapper)

    /**
     * Asks the server for its current descriptor with a FlagRecord; the cast makes the Single fail
     * if the reply is of another type.
     */
    fun currentState(flag: Boolean = false): Single<Messages.DescriptorBlock> =
        requestOnScheduler(FlagRecord().apply {
            this.flag = flag
        })
            .cast(Messages.DescriptorBlock::class.java)

    /**
     * timeline defaults to state.index, or to UpdatesCenter.emptyTimeline when state or its index
     * is null.
     */
    data class Diffs(
            val newMessages: List<Message2>,
            val chats: List<Messages.ItemBlock>,
            val users: List<Messages.Chunk4>,
            val otherUpdates: List<Messages.AbstractFullBox>,
            val state: Messages.DescriptorBlock? = null,
            val hasNext: Boolean = false,
            val empty: Boolean = false,
            val timeline: Messages.ExtendedEntry = state?.index as Messages.ExtendedEntry? ?: UpdatesCenter.emptyTimeline
    )

    companion object
}
