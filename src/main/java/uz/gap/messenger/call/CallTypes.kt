package uz.gap.messenger.call

import codec.frame.Messages

/* The session and the media layer name some call types differently from the classes that hold them. */

/** A participant's state in a call. */
typealias CallGroupParticipantState = CallState

/** How far the media connection with one peer has got. */
typealias CallTransmissionState = CallSetupState

/** A peer connection's state as the media layer reports it. */
typealias WebRTCConnectionState = MediaConnectionState

/** The media layer's callbacks to its session: new local ICE candidates, connection states, video surfaces. */
typealias WebRTCControllerDelegate = CallEventListener

/** Any event that changes a call's state: server updates, request replies and local steps. */
typealias CallGroupIdentifiableEvent = CallGroupEvent

/** An SDP offer sent to one peer. */
typealias CallGroupOffer = CallGroupKeyHandshake

/** An SDP answer sent back to the peer that offered. */
typealias CallGroupAnswer = CallSessionId

/** One ICE candidate: media id, media line index and the candidate line. */
typealias CallGroupIceCandidatesHandshakeCandidate = CallGroupIceCandidatesHandshake.IceCandidates

val CallGroupOffer.offer: String get() = key

val CallGroupAnswer.answer: String get() = value

val CallGroupIceCandidatesHandshakeCandidate.candidate: String get() = candidates

/** Reads the signalling payload of a PhoneCallSignaling update; null for a payload of no known kind. */
object CallDataAdapter {
    fun fromApi(data: Messages.Chunk3?): CallPayload? = CallHandshakeAdapter.Companion.toDomain(data)
}

/**
 * Tones the session plays. Declaration order is the rank: a tone replaces the playing one only if
 * it comes later (CONNECTING over RINGBACK, ENDED over CONNECTING).
 */
enum class CallTone { UNDEFINED, RINGBACK, CONNECTING, BUSY, FAILED, ENDED }
