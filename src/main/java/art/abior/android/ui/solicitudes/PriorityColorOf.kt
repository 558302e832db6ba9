/*
 * Holds a file-private reference to the function priorityColor, callable only within this file.
 */
package art.abior.android.ui.solicitudes

private val priorityColorOf = ::priorityColor
