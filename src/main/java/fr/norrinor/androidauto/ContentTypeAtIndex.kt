/*
 * Turns a per-item content-type function into a per-index one by reading items[index] first.
 */
package fr.norrinor.androidauto

class ContentTypeAtIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
