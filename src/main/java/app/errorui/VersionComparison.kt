package app.errorui

/**
 * Compares dotted version names number by number ("1.10" > "1.9"; a missing part counts as 0):
 * -1, 0 or 1.
 */
fun String.compareVersionTo(other: String): Int {
    // A part that is not a number counts as 0, so "1.beta" equals "1.0".
    val mine = split(".").map { it.trim().toIntOrNull() ?: 0 }
    val theirs = other.split(".").map { it.trim().toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(mine.size, theirs.size)) {
        val compared = mine.getOrElse(i) { 0 }.compareTo(theirs.getOrElse(i) { 0 })
        // The first differing part decides: "1.2.9" < "1.10".
        if (compared != 0) return compared
    }
    return 0
}
