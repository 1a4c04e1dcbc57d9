package uz.gap.messenger.dataLayer

import android.os.Parcel
import android.os.Parcelable
import uz.gap.messenger.dataLayer.converters.MediaConverters
import uz.gap.messenger.media.attachment.PhotoAttachment.PhotoFile

/**
 * A row of the `user` table. [type] is 0 for a contact, 1 for a foreign user, 2 for a contact
 * request and 3 for the account's own user. [lastSeen] is in seconds: the expiry of an online
 * status or the last time seen, 0 when unknown.
 */
data class User(
    val id: Long,
    val photo: PhotoFile?,
    val photoLarge: PhotoFile?,
    val type: Int,
    val firstName: String,
    val accessHash: Long,
    val lastName: String,
    val username: String,
    val phone: String,
    val lastSeen: Int,
    val properties: ByteArray = ByteArray(0)
) : Parcelable, Comparable<User> {

    /** First and last name; the username, then the phone, for a user without one. */
    val name: String
        get() = "$firstName $lastName".trim().ifEmpty { username.ifEmpty { phone } }

    val displayName: String get() = name

    val phoneNumber: String get() = phone

    /** Where the user comes in a contact list, highest first: the most recently seen first. */
    val priority: Int get() = lastSeen

    /** 0 only when every field is the same, so a non-zero result means the stored user changed. */
    override fun compareTo(other: User): Int = compareValuesBy(this, other,
        { it.id }, { it.type }, { it.firstName }, { it.lastName }, { it.username }, { it.phone },
        { it.lastSeen }, { it.accessHash }, { it.photo?.toString() }, { it.photoLarge?.toString() },
        { it.properties.contentToString() })

    override fun equals(other: Any?): Boolean = other is User && compareTo(other) == 0

    override fun hashCode(): Int = 31 * listOf(id, type, firstName, lastName, username, phone, lastSeen, accessHash,
        photo, photoLarge).hashCode() + properties.contentHashCode()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeByteArray(converters.serializePhotoFile(photo))
        dest.writeByteArray(converters.serializePhotoFile(photoLarge))
        dest.writeInt(type)
        dest.writeString(firstName)
        dest.writeLong(accessHash)
        dest.writeString(lastName)
        dest.writeString(username)
        dest.writeString(phone)
        dest.writeInt(lastSeen)
        dest.writeByteArray(properties)
    }

    companion object {
        private val converters = MediaConverters()

        @JvmField
        val CREATOR = object : Parcelable.Creator<User> {
            override fun createFromParcel(source: Parcel) = User(
                source.readLong(),
                converters.parsePhotoFile(source.createByteArray()!!),
                converters.parsePhotoFile(source.createByteArray()!!),
                source.readInt(),
                source.readString()!!,
                source.readLong(),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readInt(),
                source.createByteArray()!!
            )

            override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
        }
    }
}
