/*
 * Turns an (index, item) key function into an index-only one by reading items[index].
 */
package fr.norrinor.androidauto

class IndexedKeyAtIndex(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
