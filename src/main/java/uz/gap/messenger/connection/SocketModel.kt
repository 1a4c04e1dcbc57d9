package uz.gap.messenger.connection

import android.app.Application

/**
 * Base of the app-wide view models that talk to the server (contacts, users, dialogs, group
 * chats): a [SocketViewModel], so their requests go through requestOnScheduler / doRequest.
 */
open class SocketModel(application: Application) : SocketViewModel(application)
