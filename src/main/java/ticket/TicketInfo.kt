package ticket

/** A ticket named in a 511 notification: by uid (above 0) or, failing that, by its sn; userId 0 means the current user. */
data class TicketInfo(
    val uid: Long = 0,
    val sn: String? = null,
    val userId: Int = 0,
)
