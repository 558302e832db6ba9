/*
 * Fetch states, with Empty kept separate from Loaded and Error.
 */
package art.abior.android.ui.tasks

enum class FetchState { Idle, Loading, Loaded, Error, Empty }
