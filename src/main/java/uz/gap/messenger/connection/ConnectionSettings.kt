package uz.gap.messenger.connection

import android.content.Context
import android.os.Build
import uz.gap.messenger.R
import java.util.Locale

/**
 * What a LiveConnection tells the native client about the server and this app. The server address
 * is a setting: the SharedPreferences [PREFERENCES] with the keys [KEY_HOST] and [KEY_PORT], or
 * else the resources server_host and server_port.
 */
class ConnectionSettings(context: Context) {
    private val context = context.applicationContext
    private val preferences = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** "host:port"; the client is given port 0, which makes it read the port from here. */
    fun getHost(): String {
        val host = preferences.getString(KEY_HOST, null) ?: context.getString(R.string.server_host)
        val port = preferences.getInt(KEY_PORT, context.resources.getInteger(R.integer.server_port))
        return "$host:$port"
    }

    fun getAppVersion(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun getLocale(): String = Locale.getDefault().language

    fun getDeviceId(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    fun getClientId(): Int = context.resources.getInteger(R.integer.client_id)

    companion object {
        const val PREFERENCES = "server"
        const val KEY_HOST = "host"
        const val KEY_PORT = "port"
    }
}
