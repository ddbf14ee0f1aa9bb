/*
 * Maps a list index to its element's key; out-of-range indexes throw.
 */
package fr.norrinor.androidauto

class ItemKey<T>(
    private val key : (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        val element = items[index]
        return key.invoke(element)
    }
}
