/*
 * Lets a lazy list ask for a news item's content type by position, by first looking the item up.
 */
package fr.norrinor.androidauto

/**
 * Adapts a per-item content-type function to lookup by index; the index must lie within items.
 */
class NewsContentTypeAtIndex(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
