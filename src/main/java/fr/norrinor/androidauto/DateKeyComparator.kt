/*
 * Sorts pairs oldest first by the Date's milliseconds; the second value is never compared.
 */
package fr.norrinor.androidauto

import java.util.Date

class DateKeyComparator<T> : Comparator<Pair<Date, T>> {
    override fun compare(a: Pair<Date, T>, b: Pair<Date, T>) = compareValues(a.first.time, b.first.time)
}
