/*
 * Routes posted values to in-process subscribers, grouped first by the concrete path class and
 * then by an optional per-path key. Posting, subscription setup and cleanup all touch the shared
 * subject map only from one single-thread executor, so the plain HashMap is never accessed
 * concurrently. A subscriber with a keyed path hears only posts carrying that key, while a
 * subscriber whose path key is null hears every post of that path class. Values posted before
 * anyone subscribes to that class are dropped, and cancelling a subscription schedules removal of
 * subjects nobody observes any more.
 */
package uz.gap.messenger.connection.updates

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import timber.log.Timber
import uz.gap.messenger.dataLayer.Conversation
import uz.gap.messenger.dataLayer.Message2
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ui.controllers.UserViewModel
import uz.gap.messenger.ui.conversation.messages.MessagesLoader
import java.util.concurrent.Executors
import kotlin.reflect.KClass

object NotificationCenter {
    /**
     * For each path class, this holds a broadcast subject fed by every post of that class, plus
     * one subject for each individual key. It is read and written only on the executor thread.
     */
    private val activeSubjects = HashMap<KClass<*>, Pair<Subject<Any>, HashMap<String, Subject<Any>>>>(4)
    private val executor by lazy { Executors.newSingleThreadExecutor() }
    /**
     * Scheduler over the same single thread, so subscription setup runs in order with posts and
     * cleanup.
     */
    private val scheduler by lazy { Schedulers.from(executor) }

    /**
     * Subscribers are matched by the path's runtime class and its key, so two path classes with
     * the same key, such as ConversationsPath and DialogsPath, still form separate channels.
     */
    sealed class NotificationPath<T> {
        abstract val key: String?

        class UsersPath : NotificationPath<List<User>>() {
            override val key: String = "users"
        }
        class ConversationPath(private val peer: TargetPeer) : NotificationPath<Conversation>() {
            /**
             * Built from the peer's type and id, so every path of this class for one peer shares
             * one key string.
             */
            override val key: String get() = "${peer.type}_${peer.id}"
        }

        class ConversationsPath : NotificationPath<List<Conversation>>() {
            override val key: String = "conversations"
        }

        class DialogsPath : NotificationPath<List<Conversation>>() {
            override val key: String = "conversations"
        }

        class MediaMessagesPath(private val peer: TargetPeer) : NotificationPath<List<Message2>>() {
            override val key: String get() = "${peer.type}_${peer.id}"
        }

        class EditedMessagesPath(private val peer: TargetPeer) : NotificationPath<MessagesLoader.HistoryMessagesQueryResult>() {
            override val key: String get() = "${peer.type}_${peer.id}"
        }

        class MessagesPath(private val peer: TargetPeer) : NotificationPath<List<Message2>>() {
            override val key: String get() = "${peer.type}_${peer.id}"
        }

        class TypingPath(private val peer: TargetPeer) : NotificationPath<Map<String, Long>>() {
            override val key: String get() = "${peer.type}_${peer.id}"
        }

        class HistoryMessagesPath(private val peer: TargetPeer? = null) : NotificationPath<Map<TargetPeer, UserViewModel.TypingRecord>>() {
            /**
             * Without a peer the key is null, and the subscriber then receives every post of this
             * class whatever its key.
             */
            override val key: String? get() = peer?.let { "${it.type}_${it.id}" }
        }

        class UpdateMessagePath(private val peer: TargetPeer) : NotificationPath<Message2>() {
            override val key: String get() = "${peer.type}_${peer.id}"
        }
    }

    fun <T: Any> post(value: T, path: NotificationPath<T>) {
        executor.execute {
            Timber.d("Posting notification: ${path::class.simpleName}, value: ${value::class.simpleName}")
            // With no entry for this class nobody has subscribed yet, and the value is discarded
            // rather than kept for later.
            val subj = activeSubjects.get(path::class) ?: return@execute
            subj.first.onNext(value)
            // A post whose path key is null reaches only broadcast listeners, never keyed ones.
            path.key?.let { key ->
                subj.second[key]?.onNext(value)
            }
        }
    }

    /** The same as [subscribeTo]. */
    @JvmStatic
    fun <T: Any> subscribe(path: NotificationPath<T>): Flowable<T> = subscribeTo(path)

    fun <T: Any> subscribeTo(path: NotificationPath<T>): Flowable<T> {
        // defer gives each subscriber its own CompositeDisposable, so cancelling one subscription
        // does not tear down another.
        return Flowable.defer<T> {
        val disposables = CompositeDisposable()
        Flowable.create<T>({ emitter ->
            val subj = activeSubjects.getOrPut(path::class) { PublishSubject.create<Any>() to HashMap() }
            val key = path.key
            if (key == null) {
                disposables.add(subj.first.subscribe {
                    // Values that arrive after cancellation but before cleanup has run are ignored
                    // here.
                    if (!emitter.isCancelled)
                        emitter.onNext(it as T)
                })
            }
            else {
                val keySubj = subj.second.getOrPut(key) { PublishSubject.create<Any>() }
                disposables.add(keySubj.subscribe {
                    if (!emitter.isCancelled)
                        emitter.onNext(it as T)
                })
            }
        }, BackpressureStrategy.LATEST).doOnCancel {
            // LATEST keeps only the newest pending value for a slow subscriber. On cancel,
            // disposal and pruning are queued on the executor, so they run after any posts already
            // queued.
            executor.execute { cleanupIfNeeded(disposables) }
        }.subscribeOn(scheduler)
        }
    }

    // Drops keyed subjects without observers, then the whole entry once nothing observes it.
    private fun cleanupIfNeeded(disposables: CompositeDisposable?) {
        Timber.d("Cleaning up if needed")
        // Disposing first detaches this subscriber, so the hasObservers checks below no longer
        // count it.
        disposables?.dispose()
        activeSubjects.iterator().let { iterator ->
            while (iterator.hasNext()) {
                val value = iterator.next().value
                // An entry is kept while any of its keyed subjects is still observed, even if its
                // broadcast subject is idle.
                var canRemove = true
                value.second.iterator().let { inner ->
                    while (inner.hasNext()) {
                        val entry = inner.next().value
                        if (entry.hasObservers()) {
                            canRemove = false
                            continue
                        }
                        // Unobserved keyed subjects are removed even when their class entry itself
                        // is kept.
                        inner.remove()
                    }
                }
                if (canRemove && !value.first.hasObservers()) iterator.remove()
            }
        }

    }
}
