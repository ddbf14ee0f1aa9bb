package fr.norrinor.androidauto

/**
 * Adapts a per-item key function to lookup by index; the index must lie within items.
 */
class `MainActivityKt$Greeting$lambda$444$lambda$407$lambda$300$lambda$299$lambda$298$$inlined$items$default$2`(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
