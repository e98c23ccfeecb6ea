/*
 * Adds string helpers for the text after the last delimiter and for trimming whitespace from both
 * ends.
 */
package app.util.text

fun String.substringAfterLast(delimiter: Char, missingDelimiterValue: String = this): String {
    val index = lastIndexOf(delimiter, lastIndex)
    return if (index == -1) missingDelimiterValue else substring(index + 1, length)
}


fun CharSequence.trim(): CharSequence {
    var startIndex = 0
    var endIndex = length - 1
    var startFound = false

    // Moves the start past whitespace, then moves the end back; all-whitespace input such as "   "
    // ends with start 3 past end 2, giving an empty result.
    while (startIndex <= endIndex) {
        val index = if (!startFound) startIndex else endIndex
        val match = this[index].isWhitespace()

        if (!startFound) {
            if (!match)
                startFound = true
            else
                startIndex += 1
        } else {
            if (!match)
                break
            else
                endIndex -= 1
        }
    }

    return subSequence(startIndex, endIndex + 1)
}
