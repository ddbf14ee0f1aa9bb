/*
 * Gives the concert lazy list one shared null content type for each position.
 */
package fr.norrinor.androidauto

internal class ConcertContentTypeAtIndex(
    private val items: List<ConcertEvent>
) : (Int) -> Any? {
    /**
     * Every item reports a null content type, and an out-of-range index still throws.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
