/*
 * A lifecycle watcher, whenReached, registers an observer on the main thread and calls back once
 * when the target event or destruction comes. The private disposedAt and endedAt hook it into
 * Single, Maybe and Flowable: the first two dispose the subscription, the third completes the
 * stream through takeUntil, and each removes the observer once the stream ends. The public
 * extensions and the Reactives methods are aliases that pass the event through. The subscribe
 * variants default a missing value consumer to one that ignores values and a missing error
 * consumer to logging.
 */
package uz.gap.messenger.ext

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

// RxJava helpers: subscriptions whose errors are logged instead of crashing the app, and streams
// that end when a LifecycleOwner reaches an event (ON_DESTROY unless told otherwise). The object
// Reactives at the end offers the same to Java and to callers that name it.

private val logError = Consumer<Throwable> { Timber.e(it) }
/**
 * Stands in for a value consumer that was not given, so values are simply dropped.
 */
private val ignoreValue = Consumer<Any?> { }
/**
 * Created on first use, so nothing touches the main looper until a lifecycle hop is needed.
 */
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Lifecycle observers may only be added or removed on the main thread; on it the block runs at
 * once, so a subscription made there is watched before subscribe returns.
 */
private fun onMainThread(block: () -> Unit) {
    if (isMainThread()) block() else mainHandler.post(block)
}

/**
 * Runs [action] once when [owner] next reaches [event] or is destroyed (at once if it already is).
 * Returns the function that stops waiting.
 */
private fun whenReached(owner: LifecycleOwner, event: Lifecycle.Event, action: () -> Unit): () -> Unit {
    // One observer per call; it removes itself before running the action, so the action runs at
    // most once.
    val observer = object : LifecycleEventObserver {
        // Adding an observer replays the events up to the current state; those are not waited for.
        var armed = false

        override fun onStateChanged(source: LifecycleOwner, reached: Lifecycle.Event) {
            // Destruction also ends the wait, so a stream bound to ON_PAUSE still ends if the
            // owner is destroyed without that event being observed.
            if (armed && (reached == event || reached == Lifecycle.Event.ON_DESTROY)) {
                source.lifecycle.removeObserver(this)
                action()
            }
        }
    }
    onMainThread {
        // A destroyed lifecycle sends no more events, so an observer added now would never fire;
        // the action runs straight away instead.
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            action()
        } else {
            owner.lifecycle.addObserver(observer)
            // Armed only after addObserver, which replays events synchronously; for an owner
            // already RESUMED and an event of ON_START, the replayed ON_START would otherwise end
            // the stream at once.
            observer.armed = true
        }
    }
    // The returned function also hops to the main thread, so it can be called from any thread a
    // stream ends on.
    return { onMainThread { owner.lifecycle.removeObserver(observer) } }
}

/**
 * The defer gives each subscriber its own stop variable, so two subscriptions to one Single do not
 * remove each other's observer.
 */
private fun <T> Single<T>.disposedAt(owner: LifecycleOwner, event: Lifecycle.Event): Single<T> = Single.defer {
    var stop: (() -> Unit)? = null
    // Disposing the upstream ends this subscription only; doFinally then removes the observer on
    // success, error or disposal alike.
    doOnSubscribe { upstream -> stop = whenReached(owner, event) { upstream.dispose() } }
        .doFinally { stop?.invoke() }
}

private fun <T> Maybe<T>.disposedAt(owner: LifecycleOwner, event: Lifecycle.Event): Maybe<T> = Maybe.defer {
    var stop: (() -> Unit)? = null
    doOnSubscribe { upstream -> stop = whenReached(owner, event) { upstream.dispose() } }
        .doFinally { stop?.invoke() }
}

/**
 * takeUntil completes the stream when the signal emits Unit and cancels the source; LATEST is
 * enough because the signal emits a single item.
 */
private fun <T> Flowable<T>.endedAt(owner: LifecycleOwner, event: Lifecycle.Event): Flowable<T> =
    takeUntil(Flowable.create<Unit>({ emitter ->
        val stop = whenReached(owner, event) { emitter.onNext(Unit) }
        // When takeUntil cancels the signal, because the main stream ended or was disposed, the
        // lifecycle observer is removed too.
        emitter.setCancellable { stop() }
    }, BackpressureStrategy.LATEST))

/**
 * The cast holds because ignoreValue never looks at the value it gets.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> orIgnore(consumer: Consumer<in T>?): Consumer<in T> = consumer ?: ignoreValue as Consumer<in T>

/* subscribing */

fun <T> Single<T>.subscribeKt(): Disposable = subscribe(orIgnore(null), logError)

/**
 * With no error consumer given, errors go to Timber instead of the default RxJava error handler.
 */
fun <T> Single<T>.subscribeKt(onSuccess: Consumer<in T>): Disposable = subscribe(onSuccess, logError)

/**
 * A caller-supplied onError replaces the logging; the error is not logged here.
 */
fun <T> Single<T>.subscribeKt(onSuccess: Consumer<in T>, onError: Consumer<in Throwable>): Disposable = subscribe(onSuccess, onError)

fun <T> Maybe<T>.subscribeKt(): Disposable = subscribe(orIgnore(null), logError)

fun <T> Maybe<T>.subscribeKt(onSuccess: Consumer<in T>): Disposable = subscribe(onSuccess, logError)

fun <T> Maybe<T>.subscribeKt(onSuccess: Consumer<in T>, onError: Consumer<in Throwable>): Disposable = subscribe(onSuccess, onError)

fun <T> Flowable<T>.subscribeKt(): Disposable = subscribe(orIgnore(null), logError)

fun <T> Flowable<T>.subscribeKt(onNext: Consumer<in T>): Disposable = subscribe(onNext, logError)

fun <T> Flowable<T>.subscribeKt(onNext: Consumer<in T>, onError: Consumer<in Throwable>): Disposable = subscribe(onNext, onError)

fun <T> Observable<T>.subscribeKt(): Disposable = subscribe(orIgnore(null), logError)

fun <T> Observable<T>.subscribeKt(onNext: Consumer<in T>): Disposable = subscribe(onNext, logError)

fun <T> Observable<T>.subscribeKt(onNext: Consumer<in T>, onError: Consumer<in Throwable>): Disposable = subscribe(onNext, onError)

/**
 * The empty action accepts completion; only errors are acted on, by logging.
 */
fun Completable.subscribeKt(): Disposable = subscribe({ }, logError)

/**
 * Without the JvmName, this would compile to the same static signature as the
 * Single.subscribeKt(onSuccess) extension above.
 */
@JvmName("subscribeKtTo")
fun <T> subscribeKt(source: Single<T>, onSuccess: Consumer<in T>): Disposable = source.subscribeKt(onSuccess)

fun <T> Single<T>.subscribeSafely(): Disposable = subscribeKt()

fun <T> Single<T>.subscribeSingle(onSuccess: Consumer<in T>): Disposable = subscribeKt(onSuccess)

fun <T> Observable<T>.subscribeEvents(onNext: Consumer<in T>): Disposable = subscribeKt(onNext)

fun <T> Flowable<T>.subscribeEvents(onNext: Consumer<in T>): Disposable = subscribeKt(onNext)

/** A Single made by [block] for each subscriber, when it subscribes. */
fun <T> deferredEmit(block: () -> Single<T>): Single<T> = Single.defer(block)

/** Runs [block] off the main thread; an exception it throws is logged. */
fun background(block: () -> Unit) {
    // Runs on RxJava's io scheduler; only Exception is caught, so an Error still propagates.
    Schedulers.io().scheduleDirect {
        try {
            block()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}

/* ending with a lifecycle */

fun <T> Single<T>.disposeSingleOnDestroy(owner: LifecycleOwner): Single<T> = disposedAt(owner, Lifecycle.Event.ON_DESTROY)

/**
 * Same as disposeSingleOnDestroy; the subscription is disposed at ON_DESTROY.
 */
fun <T> Single<T>.disposeOnDestroy(owner: LifecycleOwner): Single<T> = disposedAt(owner, Lifecycle.Event.ON_DESTROY)

fun <T> Single<T>.bindToLifeCycle(owner: LifecycleOwner): Single<T> = disposedAt(owner, Lifecycle.Event.ON_DESTROY)

/**
 * The event defaults to ON_DESTROY; any other event also ends at destruction if that comes first.
 */
fun <T> Single<T>.liveSubscription(owner: LifecycleOwner, event: Lifecycle.Event = Lifecycle.Event.ON_DESTROY): Single<T> =
    disposedAt(owner, event)

/** Runs the request with the app (the data-centre connection's owner), not with a screen. */
fun <T> Single<T>.withDataCenter(owner: LifecycleOwner): Single<T> = disposedAt(owner, Lifecycle.Event.ON_DESTROY)

/**
 * Completes the stream rather than failing it, so subscribers see onComplete when the event comes.
 */
fun <T> Flowable<T>.cancelOnDestroy(owner: LifecycleOwner, event: Lifecycle.Event = Lifecycle.Event.ON_DESTROY): Flowable<T> =
    endedAt(owner, event)

fun <T> Flowable<T>.liveSubscription(owner: LifecycleOwner, event: Lifecycle.Event = Lifecycle.Event.ON_DESTROY): Flowable<T> =
    endedAt(owner, event)

fun <T> Flowable<T>.bindToLifecycle(owner: LifecycleOwner): Flowable<T> = endedAt(owner, Lifecycle.Event.ON_DESTROY)

fun <T> Flowable<T>.bind(owner: LifecycleOwner): Flowable<T> = endedAt(owner, Lifecycle.Event.ON_DESTROY)

/** Sends [single] now; it is disposed when this owner is destroyed. */
fun <T> LifecycleOwner.cancelOnDestroy(single: Single<T>): Disposable = single.disposedAt(this, Lifecycle.Event.ON_DESTROY).subscribeKt()

/**
 * The Maybe counterpart of disposeOnDestroy; disposed at ON_DESTROY.
 */
fun <T> Maybe<T>.bindTo(owner: LifecycleOwner): Maybe<T> = disposedAt(owner, Lifecycle.Event.ON_DESTROY)

fun <T> Maybe<T>.listen(onSuccess: Consumer<in T>): Disposable = subscribeKt(onSuccess)

fun <T> Single<T>.bindResultTo(owner: LifecycleOwner): Single<T> = disposedAt(owner, Lifecycle.Event.ON_DESTROY)

fun <T> Single<T>.listenResult(onSuccess: Consumer<in T>): Disposable = subscribeKt(onSuccess)

/** The helpers above as static methods, for Java and for callers that name the class. */
object Reactives {
    // Each method delegates to the extension of the same shape, so the two share one error policy.
    @JvmStatic
    fun <T> subscribeKt(source: Single<T>): Disposable = source.subscribeKt()

    @JvmStatic
    fun <T> subscribeKt(source: Single<T>, onSuccess: Consumer<in T>): Disposable = source.subscribeKt(onSuccess)

    @JvmStatic
    fun <T> subscribeKt(source: Single<T>, onSuccess: Consumer<in T>, onError: Consumer<in Throwable>): Disposable =
        source.subscribeKt(onSuccess, onError)

    @JvmStatic
    fun <T> subscribeKt(source: Maybe<T>): Disposable = source.subscribeKt()

    @JvmStatic
    fun <T> subscribeKt(source: Maybe<T>, onSuccess: Consumer<in T>): Disposable = source.subscribeKt(onSuccess)

    @JvmStatic
    fun <T> subscribeKt(source: Maybe<T>, onSuccess: Consumer<in T>, onError: Consumer<in Throwable>): Disposable =
        source.subscribeKt(onSuccess, onError)

    @JvmStatic
    fun <T> subscribeKt(source: Flowable<T>): Disposable = source.subscribeKt()

    @JvmStatic
    fun <T> subscribeKt(source: Flowable<T>, onNext: Consumer<in T>): Disposable = source.subscribeKt(onNext)

    @JvmStatic
    fun <T> subscribeKt(source: Flowable<T>, onNext: Consumer<in T>, onError: Consumer<in Throwable>): Disposable =
        source.subscribeKt(onNext, onError)

    // A null onSuccess means values are ignored; errors are logged either way.
    @JvmStatic @JvmOverloads
    fun <T> subscribeSafely(source: Single<T>, onSuccess: Consumer<in T>? = null): Disposable = source.subscribeKt(orIgnore(onSuccess))

    // A null onError falls back to logging; a given one replaces it.
    @JvmStatic @JvmOverloads
    fun <T> safeSubscribe(source: Single<T>, onSuccess: Consumer<in T>, onError: Consumer<in Throwable>? = null): Disposable =
        if (onError == null) source.subscribeKt(onSuccess) else source.subscribeKt(onSuccess, onError)

    @JvmStatic
    fun <T> subscribeSingle(source: Single<T>, onSuccess: Consumer<in T>): Disposable = source.subscribeKt(onSuccess)

    @JvmStatic
    fun <T> subscribeStream(source: Maybe<T>, onSuccess: Consumer<in T>): Disposable = source.subscribeKt(onSuccess)

    @JvmStatic
    fun <T> subscribeStream(source: Flowable<T>, onNext: Consumer<in T>): Disposable = source.subscribeKt(onNext)

    /** [onSuccess] and [onError] as Kotlin functions; an error is also logged. */
    @JvmStatic @JvmOverloads
    fun <T> subscribeWithCallbacks(source: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit = { }): Disposable =
        source.subscribe(Consumer { onSuccess(it) }, Consumer { Timber.e(it); onError(it) })

    // Delegates to disposeSingleOnDestroy; the Single is disposed at ON_DESTROY.
    @JvmStatic
    fun <T> disposeSingleOnDestroy(source: Single<T>, owner: LifecycleOwner): Single<T> = source.disposeSingleOnDestroy(owner)

    @JvmStatic
    fun <T> disposeOnDestroy(source: Single<T>, owner: LifecycleOwner): Single<T> = source.disposeOnDestroy(owner)

    @JvmStatic
    fun <T> bindToLifecycle(source: Single<T>, owner: LifecycleOwner): Single<T> = source.bindToLifeCycle(owner)

    // JvmOverloads also gives Java a two-argument form that ends at ON_DESTROY.
    @JvmStatic @JvmOverloads
    fun <T> cancelOnDestroy(source: Flowable<T>, owner: LifecycleOwner, event: Lifecycle.Event = Lifecycle.Event.ON_DESTROY): Flowable<T> =
        source.cancelOnDestroy(owner, event)
}
