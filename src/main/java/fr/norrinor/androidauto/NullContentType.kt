/*
 * Content-type function that maps any item, even null, to null.
 */
package fr.norrinor.androidauto

/**
 * Returns null for every item, so all items map to the same value.
 */
object NullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
