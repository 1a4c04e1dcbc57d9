package uz.gap.messenger.call

/**
 * How a call's media connects: the server's configuration (room capacity and ICE servers) and any
 * alternative configurations. Compared by value, as part of CallGroupState.
 */
data class CallConnection(
    val configuration: CallConnectionDescription,
    val alternatives: List<CallConnectionDescription>
) {
    /** A STUN or TURN server the peer connections gather candidates through. */
    sealed class IceServer {
        abstract val url: String

        data class StunServer(override val url: String) : IceServer()

        data class TurnServer(override val url: String) : IceServer()

        data class TurnServerWithCredentials(override val url: String, val login: String, val password: String) : IceServer()
    }

    /** The same servers under the names the update decoder (UpdatesCenter) builds them by. */
    @Suppress("FunctionName")
    object Server {
        fun Stun(url: String): IceServer = IceServer.StunServer(url)

        fun Turn(url: String): IceServer = IceServer.TurnServer(url)

        fun TurnAuth(url: String, login: String, password: String): IceServer =
            IceServer.TurnServerWithCredentials(url, login, password)
    }
}
