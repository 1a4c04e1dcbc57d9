package uz.gap.messenger.ext

import android.content.Context
import android.content.SharedPreferences
import uz.gap.messenger.GapApplication
import uz.gap.messenger.thumbnail.RemoteFilesManager.FileType

/**
 * Which received files are downloaded without a tap: a master switch, then one switch per file
 * type and peer type (0 user, 1 chat, 2 channel). Kept in the SharedPreferences "auto_download";
 * by default photos are downloaded from every peer and audio from users.
 */
object AutoDownloadSettings {
    private const val KEY_ENABLED = "enabled"

    @JvmStatic
    fun getPrefs(): SharedPreferences = GapApplication.getContext().getSharedPreferences("auto_download", Context.MODE_PRIVATE)

    @JvmStatic
    fun isAutoDownloadEnabled(): Boolean = getPrefs().getBoolean(KEY_ENABLED, true)

    @JvmStatic
    fun setAutoDownloadEnabled(enabled: Boolean) = getPrefs().edit().putBoolean(KEY_ENABLED, enabled).apply()

    /** Back to the defaults. */
    @JvmStatic
    fun clearAutoDownload() = getPrefs().edit().clear().apply()

    @JvmStatic
    fun isEnabledForPeer(fileType: FileType, peerType: Int): Boolean =
        isAutoDownloadEnabled() && getPrefs().getBoolean(key(fileType, peerType), byDefault(fileType, peerType))

    @JvmStatic
    fun setEnabledForPeer(fileType: FileType, peerType: Int, enabled: Boolean) =
        getPrefs().edit().putBoolean(key(fileType, peerType), enabled).apply()

    private fun key(fileType: FileType, peerType: Int) = "${fileType.name}_$peerType"

    private fun byDefault(fileType: FileType, peerType: Int) =
        fileType == FileType.PHOTO || fileType == FileType.AUDIO && peerType == 0
}
