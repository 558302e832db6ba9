package art.abior.android.ui.shared

/**
 * Zoom levels of the Gantt timeline: width per day, label and tick spacing in days.
 */
enum class GanttZoom(val dayWidth: Int, val label: String, val tickEveryDays: Int) {
    /**
     * Ticks land every 48, 112 (16×7) and 120 (4×30) units respectively.
     */
    DIA(48, "Dia", 1),
    SEMANA(16, "Semana", 7),
    MES(4, "Mes", 30),
}
