/*
 * Lets the favorites lazy list ask for a row's content type by position alone.
 */
package fr.norrinor.androidauto

/**
 * Supplies the lazy list with a per-row content type, looked up by row position.
 */
class FavoriteContentTypeAtIndex(private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is read for its bounds check only; every row shares the same null content type
        items[index]
        return null
    }
}
