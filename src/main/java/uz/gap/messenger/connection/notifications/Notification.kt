package uz.gap.messenger.connection.notifications

/** One event published by the update centre: its [value] and when it was made. */
data class Notification<T>(val value: T, val createdAtMillis: Long = System.currentTimeMillis())
