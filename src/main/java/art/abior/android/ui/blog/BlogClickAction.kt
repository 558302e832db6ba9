package art.abior.android.ui.blog

import art.abior.android.data.model.SuscripcionBlogDto

/**
 * Clic sobre una tarjeta del listado: pasa el blog de la suscripción
 * al callback de navegación.
 */
class BlogClickAction(
    private val onBlogClick: (String) -> Unit,
    private val sus: SuscripcionBlogDto,
) : Function0<Unit> {

    /**
     * Only sus.blog reaches the callback; the rest of the subscription is not passed.
     */
    override fun invoke() {
        onBlogClick(sus.blog)
    }
}
