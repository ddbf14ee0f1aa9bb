package fr.norrinor.androidauto

// Returns null for every item.
object NullKeySelector : (Any?) -> Nothing? {
    /**
     * The Nothing? return type means null is the only possible result.
     */
    override fun invoke(item: Any?): Nothing? = null
}
