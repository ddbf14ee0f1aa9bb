package fr.norrinor.androidauto

/**
 * Returns null for every item, so all items map to the same value.
 */
object `MainActivityKt$Greeting$lambda$444$lambda$407$lambda$300$lambda$299$lambda$298$$inlined$items$default$1` : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
