/*
 * Turns a per-item key function into an index-only one by reading items[index] first.
 */
package fr.norrinor.androidauto

class KeyAtIndex(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
