/*
 * Orders TestVersionDto items by build number, lowest first, with a null build number counted as
 * 0.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.model.TestVersionDto

class BuildNumberAscendingComparator<T> : Comparator<TestVersionDto> {
    override fun compare(a: TestVersionDto, b: TestVersionDto): Int = compareValues(a.buildNumber ?: 0, b.buildNumber ?: 0)
}
