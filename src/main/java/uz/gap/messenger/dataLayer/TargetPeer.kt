package uz.gap.messenger.dataLayer

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Whom a message or dialog belongs to: a user ([USER]), a chat ([CHAT]) or a channel ([CHANNEL]),
 * by id. Stored embedded as the peer_id and peer_type columns; a value type fit for map keys.
 */
data class TargetPeer(val id: Long, val type: Int) : Parcelable, Serializable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeInt(type)
    }

    companion object {
        const val USER = 0
        const val CHAT = 1
        const val CHANNEL = 2

        @JvmField
        val CREATOR = object : Parcelable.Creator<TargetPeer> {
            override fun createFromParcel(source: Parcel) = TargetPeer(source.readLong(), source.readInt())

            override fun newArray(size: Int): Array<TargetPeer?> = arrayOfNulls(size)
        }

        fun forUser(id: Long) = TargetPeer(id, USER)
        fun ofUser(id: Long) = forUser(id)
        fun asUser(id: Long) = forUser(id)
        fun fromUserId(id: Long) = forUser(id)

        fun forChat(id: Long) = TargetPeer(id, CHAT)
        fun ofChat(id: Long) = forChat(id)
        fun asChat(id: Long) = forChat(id)
        /** The peer of a chat id, as returned by chat creation. */
        fun fromId(chatId: Long) = forChat(chatId)
    }
}
