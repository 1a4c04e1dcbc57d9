package uz.gap.messenger.call

import codec.frame.Messages
import uz.gap.messenger.GapApplication
import uz.gap.messenger.ui.controllers.UserViewModel

/** Call constants and the decoding of a call's protocol parts shared by the request replies and updates. */
object CallSignals {
    /** Seconds after its date within which an incoming call request is still taken. */
    @JvmField
    val receiveTimeout: Double = CallGroupSession.defaultDuration

    @JvmField
    val groupCallEventFactory = CallEventFactory()

    @JvmField
    val factory = groupCallEventFactory
}

class CallEventFactory {
    /**
     * A member's state travels as the CallState ordinal (an unknown number reads as REQUESTED). On a
     * call this device did not start ([outgoing] false), this user listed as REQUESTING, REQUESTED or
     * RINGING is being called: INCOMING.
     */
    fun toCallState(apiState: Int, uid: Long, outgoing: Boolean): CallState {
        val state = CallState.values().getOrNull(apiState) ?: CallState.REQUESTED
        val self = GapApplication.getInstance().of(UserViewModel::class.java).currentUserId
        return if (!outgoing && uid == self && state <= CallState.RINGING) CallState.INCOMING else state
    }

    /** The WebRTC protocol part: room capacity and ICE servers. Null for any other protocol. */
    fun toCallConnection(protocol: Messages.Slot?): CallConnection? {
        val webRtc = protocol as? Messages.WebRtcProtocol ?: return null
        val servers = webRtc.ice.mapNotNull {
            when (it) {
                is Messages.IceStun -> CallConnection.IceServer.StunServer(it.stun)
                is Messages.IceTurn -> CallConnection.IceServer.TurnServer(it.turn)
                is Messages.IceTurnAuth -> CallConnection.IceServer.TurnServerWithCredentials(it.turn, it.login, it.password)
                else -> null
            }
        }
        return CallConnection(CallConnectionDescription(1L, webRtc.version, servers), emptyList())
    }
}
