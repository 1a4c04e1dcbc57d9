package uz.gap.messenger.ui.controllers

import android.app.Application
import android.os.Parcel
import android.os.Parcelable
import codec.frame.Messages
import io.reactivex.Single
import uz.gap.messenger.api.AuthRequests
import uz.gap.messenger.connection.SocketViewModel
import java.util.concurrent.ConcurrentHashMap

/**
 * Login by phone: asks the server to send a code to the number, then signs in (or signs up) with
 * that code. The server's code hash of each number is kept here between the two steps.
 */
class AuthorizationViewModel(application: Application) : SocketViewModel(application) {

    private val codeHashes = ConcurrentHashMap<String, String>()

    /**
     * A code sent to a number: whether there is a code to check ([hasCodeAbility]), the server's
     * [hash] of it, the seconds it stays valid and before a new one may be asked for ([timeout]),
     * and whether the number already has an account ([phoneRegistered]).
     */
    data class Confirmation(val hasCodeAbility: Boolean, val hash: String, val timeout: Long, val phoneRegistered: Boolean) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (hasCodeAbility) 1 else 0)
            dest.writeString(hash)
            dest.writeLong(timeout)
            dest.writeInt(if (phoneRegistered) 1 else 0)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Confirmation> {
                override fun createFromParcel(source: Parcel) =
                    Confirmation(source.readInt() == 1, source.readString().orEmpty(), source.readLong(), source.readInt() == 1)

                override fun newArray(size: Int): Array<Confirmation?> = arrayOfNulls(size)
            }
        }
    }

    /** Has a login code sent to [phone]. */
    fun sendPhoneNumber(phone: String): Single<Confirmation> = requestCode(phone)

    /** Has a new login code sent to [phone]. */
    fun sendCode(phone: String?): Single<Confirmation> =
        if (phone.isNullOrEmpty()) Single.error(IllegalArgumentException("No phone number to send the code to"))
        else requestCode(phone)

    private fun requestCode(phone: String): Single<Confirmation> =
        AuthRequests.sendCodeRequest(this, phone, this).map { sent ->
            val hash = sent.hash.orEmpty()
            codeHashes[phone] = hash
            Confirmation(hash.isNotEmpty(), hash, sent.timeout.toLong(), sent.phoneRegistered)
        }

    /** Signs in to the account of [phoneNumer] with the [code] it was sent. */
    fun authorize(phoneNumer: String, hasCodeAbility: Boolean, code: String): Single<Messages.AuthAuthorization> {
        val hash = codeHashes[phoneNumer]
        if (!hasCodeAbility || hash == null) {
            return Single.error(IllegalStateException("No code was sent to $phoneNumer"))
        }
        return AuthRequests.registerVerifyCodeRequest(this, phoneNumer, code, hash, this)
            .cast(Messages.AuthAuthorization::class.java)
    }

    /** Makes a new account for [phone] with the [code] it was sent and the user's name. */
    fun register(phone: String, code: String, firstName: String, lastName: String): Single<Messages.AuthAuthorization> {
        val hash = codeHashes[phone] ?: return Single.error(IllegalStateException("No code was sent to $phone"))
        return AuthRequests.registerRequest(this, phone, code, hash, firstName, lastName, this)
            .cast(Messages.AuthAuthorization::class.java)
    }
}
