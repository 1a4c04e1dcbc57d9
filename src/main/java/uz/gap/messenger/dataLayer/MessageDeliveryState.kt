package uz.gap.messenger.dataLayer

/** Whether a message still waits for the server ([PENDING]) or reached it ([DELIVERED]); stored as [raw]. */
enum class MessageDeliveryState(val raw: Byte) {
    PENDING(0),
    DELIVERED(1);

    companion object {
        /** Unknown codes read as [PENDING], so such a message is offered for sending again. */
        fun fromRaw(raw: Byte): MessageDeliveryState = values().firstOrNull { it.raw == raw } ?: PENDING
    }
}
