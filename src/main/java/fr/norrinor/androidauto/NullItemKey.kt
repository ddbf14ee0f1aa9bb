package fr.norrinor.androidauto

object NullItemKey : (Any?) -> Nothing? {
    /**
     * Returns null for every element, whatever it is.
     */
    override fun invoke(element: Any?): Nothing? {
        return null
    }
}
