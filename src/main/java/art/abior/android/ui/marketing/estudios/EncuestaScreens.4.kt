package art.abior.android.ui.marketing.estudios

import androidx.compose.runtime.MutableState

// State helpers for the survey metrics screen and an empty callback used by the survey screens.

// Metrics map held by the metrics screen.
private var MutableState<Map<String, Any>>.encuestaMetricasValue: Map<String, Any>
    get() = value
    set(value) { this.value = value }

// Loading flag of the metrics screen.
private var MutableState<Boolean>.encuestaMetricasLoading: Boolean
    get() = value
    set(value) { this.value = value }

// No-op callback.
private fun emptyAction() = Unit
