package uz.gap.messenger.connection

import codec.frame.ParsableRecord
import io.reactivex.Single

// Kotlin forms of SocketRequestKt.doRequest and SocketRequests.requestOnScheduler.

/** Sends [request] over this connection; the reply is parsed by the request's own parser. */
fun <T> LiveConnection.doRequest(request: ParsableRecord<T>): Single<T> = SocketRequestKt.doRequest(this, request)

@JvmName("doRequestOn")
fun <T> doRequest(connection: LiveConnection, request: ParsableRecord<T>): Single<T> = SocketRequestKt.doRequest(connection, request)

/** Sends [request] over the data-centre connection, subscribed on [SocketViewModel.scheduler]. */
fun <T> SocketViewModel.requestOnScheduler(request: ParsableRecord<T>): Single<T> = SocketRequests.requestOnScheduler(this, request)

fun <T> SocketViewModel.doRequest(request: ParsableRecord<T>): Single<T> = SocketRequests.requestOnScheduler(this, request)
