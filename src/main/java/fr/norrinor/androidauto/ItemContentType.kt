/*
 * Maps a list index to the content type of that element; out-of-range indexes throw.
 */
package fr.norrinor.androidauto

class ItemContentType<T> (private val contentType : (T) -> Any?, private val items: List<T>) :  (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        val element = items[index]
        return contentType.invoke(element)
    }
}
