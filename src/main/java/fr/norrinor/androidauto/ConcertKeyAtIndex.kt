/*
 * Lets a key function that takes both the position and the concert be called with the position
 * alone.
 */
package fr.norrinor.androidauto

internal class ConcertKeyAtIndex(
    private val key: (Int, ConcertEvent) -> Any,
    private val items: List<ConcertEvent>
) : (Int) -> Any {
    /**
     * Passes the item at index to key. An out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
