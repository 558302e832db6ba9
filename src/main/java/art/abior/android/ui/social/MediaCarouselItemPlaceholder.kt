/*
 * Reads items[index] so that bad indexes throw, then always returns null.
 */
package art.abior.android.ui.social

internal class MediaCarouselItemPlaceholder(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
