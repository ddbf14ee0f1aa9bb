package fr.norrinor.androidauto

/**
 * Adapts a per-item content-type function to lookup by index; the index must lie within items.
 */
class `MainActivityKt$Greeting$lambda$444$lambda$407$lambda$300$lambda$299$lambda$298$$inlined$items$default$3`(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
