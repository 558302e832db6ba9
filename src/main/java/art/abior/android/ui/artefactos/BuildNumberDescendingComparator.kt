/*
 * Orders TestVersionDto items by build number, highest first, by swapping the compared values; a
 * null build number counts as 0.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.model.TestVersionDto

class BuildNumberDescendingComparator<T> : Comparator<TestVersionDto> {
    override fun compare(a: TestVersionDto, b: TestVersionDto): Int = compareValues(b.buildNumber ?: 0, a.buildNumber ?: 0)
}
