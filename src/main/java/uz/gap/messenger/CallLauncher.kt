package uz.gap.messenger

/** Starts an outgoing call from a screen. */
object CallLauncher {

    /** Calls the user [userId]; the call screen opens and the request goes to the server. */
    @JvmStatic
    fun startCall(userId: Long): Int = GapApplication.getInstance().callManager2.startCall(listOf(userId))
}
