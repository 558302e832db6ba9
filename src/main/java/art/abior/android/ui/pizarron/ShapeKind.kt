/*
 * The shape types drawShape can draw; LINE ignores height when drawn.
 */
package art.abior.android.ui.pizarron

enum class ShapeKind { RECT, CIRCLE, TRIANGLE, LINE }
