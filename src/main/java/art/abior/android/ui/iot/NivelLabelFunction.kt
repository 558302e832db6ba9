/*
 * Exposes nivelLabel as a (String) -> String value, so it can be passed where a function parameter
 * is expected.
 */
package art.abior.android.ui.iot

internal val nivelLabelFunction: (String) -> String = ::nivelLabel
