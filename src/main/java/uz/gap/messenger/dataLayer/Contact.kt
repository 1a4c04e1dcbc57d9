package uz.gap.messenger.dataLayer

/** A row of the `contact` table: the id of a user who is one of this account's contacts. */
data class Contact(val id: Long)
