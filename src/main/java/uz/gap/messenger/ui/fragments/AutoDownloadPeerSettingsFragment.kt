package uz.gap.messenger.ui.fragments

import android.app.Dialog
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.ext.AutoDownloadSettings
import uz.gap.messenger.thumbnail.RemoteFilesManager

/**
 * Auto-download of one file type, switched on or off per kind of conversation: private chats,
 * groups and channels. The switches follow the stored settings while the dialog is shown.
 */
class AutoDownloadPeerSettingsFragment : DialogFragment() {

    companion object {
        /** Peer types with their labels, in the order the switches are shown. */
        private val peerTypes = listOf(
            TargetPeer.USER to "Private chats",
            TargetPeer.CHAT to "Groups",
            TargetPeer.CHANNEL to "Channels"
        )

        fun show(fm: FragmentManager, title: String, fileType: RemoteFilesManager.FileType) {
            AutoDownloadPeerSettingsFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putSerializable("fileType", fileType)
                }
            }.show(fm, "autoDownloadPeer")
        }
    }

    private val fileType by lazy {
        arguments?.getSerializable("fileType") as? RemoteFilesManager.FileType ?: RemoteFilesManager.FileType.PHOTO
    }
    private val switches = ArrayList<Pair<Int, SwitchCompat>>()

    /** Kept in a field: SharedPreferences holds its listeners weakly. */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> updateSwitches() }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, 0)
        }
        switches.clear()
        peerTypes.forEach { (peerType, label) ->
            val switch = SwitchCompat(context).apply {
                text = label
                setPadding(0, padding / 2, 0, padding / 2)
            }
            switches.add(peerType to switch)
            content.addView(switch)
        }
        updateSwitches()
        return AlertDialog.Builder(context)
            .setTitle(arguments?.getString("title"))
            .setView(content)
            .setPositiveButton("Done", null)
            .create()
    }

    /** The stored state on every switch; the listener is off meanwhile so nothing is written back. */
    private fun updateSwitches() {
        switches.forEach { (peerType, switch) ->
            switch.setOnCheckedChangeListener(NoOpCheckedChangeListener)
            switch.isChecked = AutoDownloadSettings.isEnabledForPeer(fileType, peerType)
            switch.isEnabled = AutoDownloadSettings.isAutoDownloadEnabled()
            switch.setOnCheckedChangeListener { _: CompoundButton, checked: Boolean ->
                AutoDownloadSettings.setEnabledForPeer(fileType, peerType, checked)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        AutoDownloadSettings.getPrefs().registerOnSharedPreferenceChangeListener(preferenceListener)
        updateSwitches()
    }

    override fun onStop() {
        AutoDownloadSettings.getPrefs().unregisterOnSharedPreferenceChangeListener(preferenceListener)
        super.onStop()
    }
}
