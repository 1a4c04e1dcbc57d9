/*
 * Small shared helpers: string hashing (CRC32 and MD5 hex), main-thread checks, hiding the soft
 * keyboard, formatting timestamps, random ids, day checks and short date labels for messages. Each
 * helper is a stateless top-level function. The extension functions and properties near the end
 * are thin receiver-style wrappers over them. MessengerUtils forwards a subset as static methods
 * for callers that name a class.
 */
package uz.gap.messenger.ext

import android.content.Context
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.zip.CRC32
import kotlin.random.Random
import uz.gap.messenger.GapApplication
import uz.gap.messenger.media.attachment.MediaAttachment

private val hexArray = "0123456789ABCDEF".toCharArray()

/**
 * CRC32 holds an unsigned 32-bit value in a Long, and toInt keeps only the low 32 bits, so sums
 * above Int.MAX_VALUE come back negative. The string is encoded as UTF-8 first.
 */
fun computeCrc32(s: String): Int {
    val crc = CRC32()
    crc.update(s.toByteArray())
    return crc.value.toInt()
}

fun computeMd5(s: String): String {
    try {
        val md = MessageDigest.getInstance("MD5")
        md.update(s.toByteArray())
        val bytes = md.digest()
        val sb = StringBuilder()
        for (element in bytes) {
            // Masking with 0xFF turns the signed byte into 0..255 (byte -1 becomes "ff").
            // Single-digit results are padded ("a" becomes "0a"), so the 16-byte digest always
            // yields 32 lowercase hex characters.
            var hx = Integer.toHexString(0xFF and element.toInt())
            if (hx.length == 1) {
                hx = "0$hx"
            }
            sb.append(hx)
        }
        return sb.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }

    // Reached only when the MD5 algorithm is unavailable.
    return ""
}

fun throwIfMainThread(message: String) {
    if (isMainThread()) {
        throw RuntimeException(message)
    }
}

fun isMainThread(): Boolean {
    // A thread that never prepared a Looper gets null from myLooper, so it counts as not main.
    return Looper.getMainLooper() == Looper.myLooper()
}

fun hideKeyboard(v: View) {
    val inputMethodManager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The keyboard is hidden only while this view is the input method's active target, using the
    // view's window token.
    if (inputMethodManager.isActive(v)) {
        inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
    }
}

fun formatTimestamp(timestamp: Int, flags: Int = DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE): String {
    // The value is widened to Long before it is multiplied by 1000 (seconds to milliseconds), so
    // large second counts do not overflow Int.
    return android.text.format.DateUtils.formatDateTime(GapApplication.getInstance(), timestamp.toLong().times(1000), flags)
}

fun newRandomId(isEncrypted: Boolean = false): Long {
    val randomId = Random.nextLong()
    // Encrypted ids are marked by negating positive values; zero and negative values come back
    // unchanged.
    return if (isEncrypted && randomId > 0) randomId * -1 else randomId
}

fun isToday(timestamp: Long): Boolean {
    return DateUtils.isToday(timestamp)
}

/**
 * Uses the default time zone. Subtracting one day through Calendar.add rolls over month and year,
 * so on the 1st the comparison is against the last day of the previous month.
 */
fun DateUtils.isYesterday(timestamp: Long): Boolean {
    val now = GregorianCalendar.getInstance()
    now.timeInMillis = timestamp

    val year1 = now.get(Calendar.YEAR)
    val month1 = now.get(Calendar.MONTH)
    val day1 = now.get(Calendar.DAY_OF_MONTH)

    now.timeInMillis = System.currentTimeMillis()
    now.add(Calendar.DAY_OF_MONTH, -1)
    val year2 = now.get(Calendar.YEAR)
    val month2 = now.get(Calendar.MONTH)
    val day2 = now.get(Calendar.DAY_OF_MONTH)

    return year1 == year2 && month1 == month2 && day1 == day2
}

fun isListEmpty(mediaList: List<MediaAttachment>): Boolean {
    if (mediaList.isEmpty()) {
        return true
    }
    return false
}

/**
 * The branches are checked in order and the first match wins. A message from another year gives
 * month/two-digit year (a March message gives "03/" plus year minus 2000). One day earlier gives
 * "Yesterday". The same day gives "HH:mm". The same week, or within 7 days, gives an English short
 * weekday. Anything else gives "<day> <short month>", for example "5 Mar".
 */
fun formatMessageDate(timestamp: Long): String {
    val currentTimeMillis = System.currentTimeMillis()
    val now = GregorianCalendar.getInstance()
    now.timeInMillis = currentTimeMillis
    val currentYear = now.get(Calendar.YEAR)
    val currentMonth = now.get(Calendar.MONTH)
    val currentWeek = now.get(Calendar.WEEK_OF_YEAR)
    val currentDay = now.get(Calendar.DAY_OF_YEAR)

    now.timeInMillis = timestamp
    val messageYear = now.get(Calendar.YEAR)
    val messageMonth = now.get(Calendar.MONTH)
    val messageWeek = now.get(Calendar.WEEK_OF_YEAR)
    val messageDay = now.get(Calendar.DAY_OF_MONTH)
    val messageDays = now.get(Calendar.DAY_OF_YEAR)
    val messageHourOfDay = now.get(Calendar.HOUR_OF_DAY)
    val messageMinute = now.get(Calendar.MINUTE)
    var date = "00/00"

    if (messageYear != currentYear) {
        date = "${(messageMonth + 1).to2Scale()}/${messageYear - 2000}"
    } else if (messageDays + 1 == currentDay) {
        date = "Yesterday"
    } else if (messageDays == currentDay) {
        date = "${messageHourOfDay.to2Scale()}:${messageMinute.to2Scale()}"
    } else if (messageWeek == currentWeek || messageDays + 7 > currentDay) {
        date = now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH)
    } else {
        date = "$messageDay ${now.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH)}"
    }

    return date
}

/**
 * Pads single digits to two characters, so 7 becomes "07" and 12 stays "12".
 */
private fun Int.to2Scale(): String {
    return if (this < 10) "0" + "$this" else "$this"
}

/**
 * The distinct JVM name keeps this extension from clashing with the top-level
 * computeCrc32(String), which compiles to the same static signature.
 */
@JvmName("computeCrc32Of")
fun String.computeCrc32(): Int = computeCrc32(this)

/** [computeMd5] of this string: 32 lowercase hex chars. */
fun String.md5(): String = computeMd5(this)

/** This timestamp (seconds) as text; see [formatTimestamp]. */
@JvmName("formatTimestampOf")
fun Int.formatTimestamp(flags: Int = DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE): String =
    formatTimestamp(this, flags)

/** Whether this time (milliseconds) falls on today. */
@get:JvmName("isTodayOf")
val Long.isToday: Boolean get() = isToday(this)

/** The helpers above for callers that name the class (Java among them). */
object MessengerUtils {
    // Each member calls the fully qualified top-level function, because an unqualified call here
    // would resolve to the member itself and recurse.
    @JvmStatic
    fun isMainThread(): Boolean = uz.gap.messenger.ext.isMainThread()

    @JvmStatic
    fun throwIfMainThread(message: String) = uz.gap.messenger.ext.throwIfMainThread(message)

    @JvmStatic
    fun hideKeyboard(v: View) = uz.gap.messenger.ext.hideKeyboard(v)

    @JvmStatic
    fun formatMessageDate(timestamp: Long): String = uz.gap.messenger.ext.formatMessageDate(timestamp)

    // JvmOverloads also gives Java a no-argument newRandomId() that uses the default false.
    @JvmStatic
    @JvmOverloads
    fun newRandomId(isEncrypted: Boolean = false): Long = uz.gap.messenger.ext.newRandomId(isEncrypted)

    @JvmStatic
    fun isListEmpty(mediaList: List<MediaAttachment>): Boolean = uz.gap.messenger.ext.isListEmpty(mediaList)
}
