/*
 * Lets a lazy list ask for a news item's key by position alone.
 */
package fr.norrinor.androidauto

/**
 * Adapts a per-item key function to lookup by index; the index must lie within items.
 */
class NewsKeyAtIndex(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
