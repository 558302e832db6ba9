/*
 * Runs the signed-in part of the app: a bottom bar of tabs, a side drawer of sections, and detail,
 * form and tool screens drawn over the current tab. Every route ends in show, which writes a key
 * into one of many MutableState<String?> slots and moves that slot to the end of the opened list.
 * The newest slot in that list with a non-null value is what the content area draws. close and the
 * system back button empty that slot or, for the catch-all otherScreen slot, step back through
 * otherBack. Routes come from the type-and-id router open, from links read by linkTarget, and from
 * descendant screens through the composition locals provided inside the theme. Creation and
 * deletion run as overlays driven by createContext and deleteTarget, and successful changes bump
 * refreshKey so the screens reading it reload.
 */
package art.abior.android.ui.main

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import art.abior.android.R
import art.abior.android.data.local.LocalConnectivityObserver
import art.abior.android.data.local.LocalOfflineSyncManager
import art.abior.android.data.local.LocalPendingNotaStore
import art.abior.android.data.local.PendingNotaStore
import art.abior.android.data.local.TokenStore
import art.abior.android.data.model.FavoritoDto
import art.abior.android.data.model.UserProfileResponse
import art.abior.android.data.network.ConnectivityObserver
import art.abior.android.data.realtime.AppRealtimeEvents
import art.abior.android.data.repository.CreationRepository
import art.abior.android.data.sync.OfflineSyncManager
import art.abior.android.service.AbiorNotificationService
import art.abior.android.ui.account.ChangePasswordScreen
import art.abior.android.ui.account.EditProfileScreen
import art.abior.android.ui.account.MiCuentaScreen
import art.abior.android.ui.account.NotificationPrefsScreen
import art.abior.android.ui.account.TwoFactorSetupScreen
import art.abior.android.ui.agentes.AgenteDetailScreen
import art.abior.android.ui.agentes.AgenteListScreen
import art.abior.android.ui.artefactos.ArtefaEditorScreen
import art.abior.android.ui.artefactos.ArtefaKind
import art.abior.android.ui.artefactos.ArtefactoDetailScreen
import art.abior.android.ui.artefactos.ArtefactosScreen
import art.abior.android.ui.artefactos.ArverDetailScreen
import art.abior.android.ui.artefactos.ComponenteDetailScreen
import art.abior.android.ui.artefactos.ModuloDetailScreen
import art.abior.android.ui.blog.ArticuloEditorScreen
import art.abior.android.ui.blog.BlogAnaliticasScreen
import art.abior.android.ui.desar.ejecutor.EjecucionDetailScreen
import art.abior.android.ui.desar.ejecutor.EjecutorListScreen
import art.abior.android.ui.inversiones.AsignarEmprendimientosScreen
import art.abior.android.ui.inversiones.CasoInversionDetailScreen
import art.abior.android.ui.inversiones.CompromisoDetailScreen
import art.abior.android.ui.inversiones.DividendoEmisionDetailScreen
import art.abior.android.ui.inversiones.MercadoSecundarioScreen
import art.abior.android.ui.inversiones.PublicarOfertaDialog
import art.abior.android.ui.inversiones.RondaDetailScreen
import art.abior.android.ui.inversiones.InverOfertaDetailScreen
import art.abior.android.ui.inversiones.InverSolicitudDetailScreen
import art.abior.android.ui.solicitudes.SolicitudDesarEditorScreen
import art.abior.android.ui.artefactos.HojaDetailScreen
import art.abior.android.ui.artefactos.ManualDetailScreen
import art.abior.android.ui.artefactos.TestArtefaDetailScreen
import art.abior.android.ui.artefactos.TestVersionDetailScreen
import art.abior.android.ui.auth.RegisterScreen
import art.abior.android.ui.blog.ArticuloDetailScreen
import art.abior.android.ui.blog.BlogDetailScreen
import art.abior.android.ui.blog.BlogSuscripcionesScreen
import art.abior.android.ui.compras.CrearSuscripcionScreen
import art.abior.android.ui.compras.OrdenDetailScreen
import art.abior.android.ui.compras.ProveedorDetailScreen
import art.abior.android.ui.compras.RequisicionDetailScreen
import art.abior.android.ui.contabilidad.AsientoCapturaScreen
import art.abior.android.ui.calendar.CalendarScreen
import art.abior.android.ui.chat.ChatScreen
import art.abior.android.ui.conversations.ConversationsScreen
import art.abior.android.ui.creation.CreationScreen
import art.abior.android.ui.credacs.LocalNeedsCredacKeypairSetup
import art.abior.android.ui.credacs.MasterKeySetupScreen
import art.abior.android.ui.entities.CedulaFiscalDetailScreen
import art.abior.android.ui.entities.CedulaFiscalEditorScreen
import art.abior.android.ui.entities.EntidadDetailScreen
import art.abior.android.ui.entities.EntidadesScreen
import art.abior.android.ui.estaciones.EstacionDetailScreen
import art.abior.android.ui.estaciones.EstacionesScreen
import art.abior.android.ui.emprendimientos.EmprendimientoDetailScreen
import art.abior.android.ui.emprendimientos.EmprendimientosScreen
import art.abior.android.ui.eventos.EventoDetailScreen
import art.abior.android.ui.favorites.FavoritesScreen
import art.abior.android.ui.finanzas.MonederoDetailScreen
import art.abior.android.ui.finanzas.MonederosScreen
import art.abior.android.ui.gafetes.GafetesScreen
import art.abior.android.ui.inversiones.SocioDetailScreen
import art.abior.android.ui.grupos.GrupoDetailScreen
import art.abior.android.ui.grupos.GruposScreen
import art.abior.android.ui.iot.CrearDispositivoScreen
import art.abior.android.ui.iot.IotDispositivoDetailScreen
import art.abior.android.ui.iot.IotScreen
import art.abior.android.ui.marketing.estudios.EncuestaMetricasScreen
import art.abior.android.ui.marketing.estudios.EncuestaResponderScreen
import art.abior.android.ui.marketing.estudios.EstudioDetailScreen
import art.abior.android.ui.marketing.estudios.HallazgoDetailScreen
import art.abior.android.ui.note.NoteScreen
import art.abior.android.ui.notifications.NotificacionesScreen
import art.abior.android.ui.permisos.PermisosScreen
import art.abior.android.ui.security.SecurityScreen
import art.abior.android.ui.shared.AbiorDrawerContent
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.AvisoDetailScreen
import art.abior.android.ui.shared.CreateModelScreen
import art.abior.android.ui.shared.FollowedItem
import art.abior.android.ui.shared.GenericDetailScreen
import art.abior.android.ui.shared.LocalOnDeleteObject
import art.abior.android.ui.shared.LocalOnMentionClick
import art.abior.android.ui.shared.LocalOnMetadataClick
import art.abior.android.ui.shared.LocalOnNotificationsClick
import art.abior.android.ui.shared.LocalOnPermissionsClick
import art.abior.android.ui.shared.LocalOnQrScanned
import art.abior.android.ui.shared.LocalOnRecordatorioClick
import art.abior.android.ui.shared.LocalOnSearchResultClick
import art.abior.android.ui.shared.LocalRefreshKey
import art.abior.android.ui.shared.MODEL_ENDPOINTS
import art.abior.android.ui.shared.MODEL_TITLES
import art.abior.android.ui.shared.MetadataScreen
import art.abior.android.ui.shared.ModelFormScreen
import art.abior.android.ui.shared.RecordatorioDialog
import art.abior.android.ui.shared.defaultSections
import art.abior.android.ui.shared.enumSaver
import art.abior.android.ui.shared.sectionToModel
import art.abior.android.ui.social.CrearPublicacionScreen
import art.abior.android.ui.social.SocialFeedScreen
import art.abior.android.ui.soporte.ManualUsuarioScreen
import art.abior.android.ui.soporte.SoporteScreen
import art.abior.android.ui.staff.StaffUsersScreen
import art.abior.android.ui.tasks.PlanesScreen
import art.abior.android.ui.tasks.ProcedPasoDetailScreen
import art.abior.android.ui.tasks.ProcedimientoDetailScreen
import art.abior.android.ui.tasks.ProcesoDetailScreen
import art.abior.android.ui.tasks.PlanDetailScreen
import art.abior.android.ui.tasks.QuehacerDetailScreen
import art.abior.android.ui.tasks.QuehacerEditorScreen
import art.abior.android.ui.tasks.TareaDetailScreen
import art.abior.android.ui.tasks.TasksScreen
import art.abior.android.ui.theme.Abior
import art.abior.android.ui.theme.AbiorTheme
import kotlinx.coroutines.launch

/** Drawer sections whose followed items and rows open one model type. */
private val SECTION_MODELS = mapOf(
    "entidades" to "entidad", "emprendimientos" to "emprendimiento", "artefactos" to "artefacto",
    "estaciones" to "estacion", "planes" to "plan", "agentes" to "agente", "iot" to "dispositivo",
    "monederos" to "monedero",
)

/** Types of [MODEL_ENDPOINTS] that the create form (CreateModelResponse) makes itself. */
private val CREATE_FORM_TYPES = setOf("accion", "aportacion", "casoinversion", "evento", "perfil_mkt", "ronda")

/**
 * The fields that file a record made through the schema form in [ctx] under its parent: the ids the
 * context gives, and the parent by its name (an error names it as a generic relation, as the plan's
 * error list reads it).
 */
private fun parentFields(ctx: CreateContext): Map<String, Any> = buildMap {
    // Each id the context carries is added only when it is not blank. emprendimiento and entidad
    // go in as plain strings, while artefacto and arver go in as one-element lists, e.g.
    // artefactoId "a1" becomes "artefacto" to ["a1"].
    if (ctx.emprendimientoId.isNotBlank()) put("emprendimiento", ctx.emprendimientoId)
    if (ctx.entidadId.isNotBlank()) put("entidad", ctx.entidadId)
    if (ctx.artefactoId.isNotBlank()) put("artefacto", listOf(ctx.artefactoId))
    if (ctx.arverId.isNotBlank()) put("arver", listOf(ctx.arverId))
    // Without a parent object the map holds only those ids; return@buildMap leaves the builder, so
    // the parent model name is never read in that case.
    if (ctx.parentObjectId.isBlank()) return@buildMap
    // For modelType "error" the parent is named through content_type_model and object_id. For
    // every other type the parent's model name is itself the key, e.g. parentModelName "plan" with
    // parentObjectId "p9" adds "plan" to "p9".
    if (ctx.modelType == "error") putAll(mapOf("content_type_model" to ctx.parentModelName, "object_id" to ctx.parentObjectId))
    else put(ctx.parentModelName, ctx.parentObjectId)
}

/** Path words of the app's links that name a model other than its own name. */
private val LINK_MODELS = mapOf("empren" to "emprendimiento", "cobros-pagos" to "cobropago")

/** The model of a link such as https://…/es/entidad/<id>/ or abior://<tipo>/<id>, with its id. */
internal fun linkTarget(url: String): Pair<String, String>? {
    // Links of the abior scheme and web links are told apart by scheme alone; the host of a web
    // link is never checked.
    val uri = Uri.parse(url)
    val segments = uri.pathSegments.filter { it.isNotBlank() && it != "es" }
    if (uri.scheme == "abior") return (uri.host ?: return null) to (segments.firstOrNull() ?: return null)
    if (segments.size < 2) return null
    // The type is always the second-to-last segment, so extra leading segments are ignored:
    // /es/a/b/entidad/42 still reads as entidad and 42.
    val word = segments[segments.size - 2]
    // The word is mapped by sectionToModel first, then by LINK_MODELS, and otherwise used as it
    // is. If sectionToModel returns null for "empren", /es/empren/5 gives ("emprendimiento", "5").
    // Nothing is lowercased here; open does that.
    return (sectionToModel(word) ?: LINK_MODELS[word] ?: word) to segments.last()
}

/**
 * The signed-in shell: bottom tabs over [BottomTab], the side drawer of AbiorDrawerContent, and one
 * router from (type, id) and from links that every part of the app reaches through the composition
 * locals provided here. A non-null selection shows its detail over the current tab; back returns to
 * where it came from.
 */
@Composable
fun MainScreen(tokenStore: TokenStore, deepLinkUrl: String? = null, onLogout: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Kept with rememberSaveable, so the theme choice and the current tab survive configuration
    // changes; they start dark and on the Create tab, and the tab is saved through enumSaver.
    var isDark by rememberSaveable { mutableStateOf(true) }
    var selectedTab by rememberSaveable(stateSaver = enumSaver<BottomTab>()) { mutableStateOf(BottomTab.Create) }
    // Null until the startup profile request returns. Until then the drawer shows an empty email
    // and name, and showStaff is false because profile?.isStaff == true fails on null.
    var profile by remember { mutableStateOf<UserProfileResponse?>(null) }
    // Supplies the drawer's followed items; an empty list leaves every section without any.
    var favoritos by remember { mutableStateOf<List<FavoritoDto>>(emptyList()) }
    // The drawer starts closed. show closes it after every navigation, and its isOpen value keys
    // the favourites reload.
    val drawerState = rememberDrawerState(DrawerValue.Closed)

    // Selection state; a non-null id shows that detail.
    val selectedTestVersionId = remember { mutableStateOf<String?>(null) }
    // Each selection is a slot holding the id of one open detail of its model, or null when none
    // is open. They use remember rather than rememberSaveable, so open details are not restored
    // after the activity is recreated. A slot holds one id, not a history: showing a second tarea
    // over the first replaces it, and back then closes the tarea detail entirely.
    val selectedTestArtefaId = remember { mutableStateOf<String?>(null) }
    val selectedHojaArtefaId = remember { mutableStateOf<String?>(null) }
    val selectedAgenteId = remember { mutableStateOf<String?>(null) }
    // Bumped after every CreateModelScreen creation and read by the agentes section instead of the
    // shared refreshKey.
    val agenteListRefreshKey = remember { mutableIntStateOf(0) }
    val selectedCasoInversionId = remember { mutableStateOf<String?>(null) }
    val empRefreshKey = remember { mutableStateOf(0) }
    val selectedRondaId = remember { mutableStateOf<String?>(null) }
    val selectedAportacionId = remember { mutableStateOf<String?>(null) }
    val selectedQuehacerId = remember { mutableStateOf<String?>(null) }
    // An empty string here opens the quehacer editor for a new record, because
    // QuehacerEditorScreen receives id.ifEmpty { null }; a non-empty id edits that quehacer.
    val editingQuehacerCreationId = remember { mutableStateOf<String?>(null) }
    val selectedPlanId = remember { mutableStateOf<String?>(null) }
    val selectedTareaId = remember { mutableStateOf<String?>(null) }
    val selectedMonederoId = remember { mutableStateOf<String?>(null) }
    val selectedArverId = remember { mutableStateOf<String?>(null) }
    val selectedArtefactoId = remember { mutableStateOf<String?>(null) }
    val selectedEstacionId = remember { mutableStateOf<String?>(null) }
    val estacionListRefreshKey = remember { mutableIntStateOf(0) }
    val selectedEmprendimientoId = remember { mutableStateOf<String?>(null) }
    val selectedEntityId = remember { mutableStateOf<String?>(null) }
    val selectedCedulaFiscalId = remember { mutableStateOf<String?>(null) }
    // Bumped after the cedula editor saves and read by CedulaFiscalDetailScreen, so the detail
    // underneath reloads when the editor closes.
    val cedulaFiscalRefreshKey = remember { mutableIntStateOf(0) }
    // As with quehacer, an empty string means a new cedula. editingCedulaFiscalEntidadTipo holds
    // the entity type chosen when it was started, and the editor falls back to "comercial" when it
    // is null.
    val editingCedulaFiscalId = remember { mutableStateOf<String?>(null) }
    val editingCedulaFiscalEntidadTipo = remember { mutableStateOf<String?>(null) }
    // True while a delete runs. The confirm button is disabled and dismiss requests are ignored,
    // so one confirmation cannot start a second delete.
    val isDeleting = remember { mutableStateOf(false) }
    // A (model, id) pair set through LocalOnDeleteObject; a non-null value shows the confirm
    // dialog.
    val deleteTarget = remember { mutableStateOf<Pair<String, String>?>(null) }
    // Screens that are not one of the selections above, as "key" → value ("evento:<id>", "form:…" …).
    val otherScreen = remember { mutableStateOf<String?>(null) }
    // Its earlier values, so back from a screen opened over another returns to that one.
    val otherBack = remember { mutableStateListOf<String>() }
    // The drawer section on screen, by its section id such as "entidades" or "mi_cuenta"; it is a
    // slot in opened like the selections.
    val section = remember { mutableStateOf<String?>(null) }
    // A non-null context draws the create overlay above everything, drawer included. It is not a
    // slot in opened, so only its own back and success callbacks clear it.
    var createContext by remember { mutableStateOf<CreateContext?>(null) }
    // Set through LocalOnRecordatorioClick as (model, id); a non-null value shows
    // RecordatorioDialog.
    var recordatorioTarget by remember { mutableStateOf<Pair<String, String>?>(null) }
    // The shared reload counter. It is bumped after creations, saves, reminder dialogs and
    // deletes, and passed to tabs and sections, and to any screen through LocalRefreshKey.
    var refreshKey by remember { mutableIntStateOf(0) }

    // The order in which screens were opened, so back closes the last one still open.
    val opened = remember { mutableStateListOf<MutableState<String?>>() }
    // Every navigation goes through here. Before otherScreen is overwritten, its current key is
    // pushed onto otherBack, so opening "permisos:evento:5" from "evento:5" lets back return to
    // the event. Removing and re-adding the slot keeps each slot at most once in opened and makes
    // it the newest, which makes it top as long as its value is non-null.
    fun show(state: MutableState<String?>, value: String) {
        if (state === otherScreen) otherScreen.value?.let { otherBack.add(it) }
        state.value = value
        opened.remove(state)
        opened.add(state)
        // The drawer is closed after each move, so choosing a section or a followed item in the
        // drawer reveals its screen.
        scope.launch { closeDrawer3(drawerState) }
    }
    val openDrawerAction: () -> Unit = { scope.launch { openDrawer(drawerState) } }

    /** The one router: a model type (plain, or "app.model") and an id → its screen. */
    fun open(rawType: String, id: String) {
        // Only the part after the last dot is used, lowercased, so "tasks.Tarea" and "tarea" both
        // reach selectedTareaId. Types with a slot of their own are matched here. Any other type
        // becomes an otherScreen key "type:id", e.g. open("evento", "5") shows "evento:5", and
        // OtherScreen chooses the screen by that prefix.
        val state = when (val type = rawType.substringAfterLast('.').lowercase()) {
            "testversion" -> selectedTestVersionId
            "testartefa" -> selectedTestArtefaId
            "hoja" -> selectedHojaArtefaId
            "agente" -> selectedAgenteId
            "casoinversion" -> selectedCasoInversionId
            "ronda" -> selectedRondaId
            "aportacion" -> selectedAportacionId
            "quehacer" -> selectedQuehacerId
            "plan" -> selectedPlanId
            "tarea" -> selectedTareaId
            "monedero", "cuentafi" -> selectedMonederoId
            "arver" -> selectedArverId
            "artefacto" -> selectedArtefactoId
            "estacion" -> selectedEstacionId
            "emprendimiento" -> selectedEmprendimientoId
            "entidad" -> selectedEntityId
            "cedulafiscal", "cedula_fiscal" -> selectedCedulaFiscalId
            else -> return show(otherScreen, "$type:$id")
        }
        show(state, id)
    }
    fun routeDeepLink(url: String) {
        if (url.startsWith("abior://chat")) selectedTab = BottomTab.Conversations
        linkTarget(url)?.let { (type, id) -> open(type, id) }
    }
    // Types with a schema endpoint are edited in ModelFormScreen through a "form:" key; all others
    // go to CreateModelScreen with their id through an "edit:" key. OtherScreen's form branch
    // looks the endpoint up with getValue, which depends on this check.
    fun edit(type: String, id: String) {
        show(otherScreen, if (MODEL_ENDPOINTS.containsKey(type)) "form:$type:$id" else "edit:$type:$id")
    }

    // Runs once when MainScreen enters composition: it starts the notification service when that
    // is enabled, then loads the profile. A failed request or an empty body leaves profile null,
    // since runCatching and body() both end in null.
    LaunchedEffect(Unit) {
        if (AbiorNotificationService.isEnabled(context)) AbiorNotificationService.start(context)
        profile = runCatching { fetchUserProfile().body() }.getOrNull()
    }
    // Reloaded each time the drawer opens, so its followed items include the favourites made since.
    LaunchedEffect(drawerState.isOpen) { favoritos = runCatching { fetchFavoritos().body()?.results }.getOrNull().orEmpty() }
    // Keyed on the url, so each new external link is routed once; the same url delivered again
    // does not re-run the routing.
    LaunchedEffect(deepLinkUrl) { deepLinkUrl?.let { routeDeepLink(it) } }
    // collect does not return while the flow is active, so realtime links get their own effect
    // that lasts as long as MainScreen. Each one is routed like an external link.
    LaunchedEffect(Unit) { AppRealtimeEvents.deepLinkReceived.collect(DeepLinkCollector<Unit> { routeDeepLink(it) }) }

    // These are created once per composition of MainScreen and handed down through the providers
    // below. The sync manager is started at once and receives this composition's scope, which
    // Compose cancels when MainScreen leaves composition.
    val pendingStore = remember { PendingNotaStore(context) }
    val connectivity = remember { ConnectivityObserver(context) }
    val syncManager = remember { OfflineSyncManager(pendingStore, CreationRepository(), connectivity, scope).also { it.start() } }

    // top is the newest slot that still holds a value. Slots set to null elsewhere stay in opened
    // but are skipped, so the slot under them shows.
    val top = opened.lastOrNull { it.value != null }
    // Keeps each screen's saveable state by key while other screens are drawn over it.
    val screens = rememberSaveableStateHolder()
    // Back for every screen. In otherScreen with history, the previous key is restored and the
    // slot stays in opened. Otherwise the top slot is emptied and removed, and the next non-null
    // slot below becomes top. E.g. after "evento:5" then "permisos:evento:5", one back shows
    // "evento:5" and a second one empties otherScreen.
    val close: () -> Unit = {
        if (top === otherScreen && otherBack.isNotEmpty()) otherScreen.value = otherBack.removeAt(otherBack.lastIndex)
        else { top?.value = null; opened.remove(top) }
    }
    // Back is handled here only while some screen is open over the tab; otherwise it is left to
    // the default handling.
    BackHandler(enabled = top != null, onBack = close)

    AbiorTheme(darkTheme = isDark) {
        // Screens below reach navigation through these locals instead of parameters. The
        // permission and metadata callbacks receive (id, model) but build keys with the model
        // first, "permisos:model:id", which is the order OtherScreen splits them in. The delete
        // and reminder callbacks store (model, id) pairs.
        CompositionLocalProvider(
            LocalOnNotificationsClick provides { show(otherScreen, "notificaciones:") },
            LocalOnSearchResultClick provides { type, id -> open(type, id) },
            LocalRefreshKey provides refreshKey,
            LocalOnQrScanned provides { routeDeepLink(it) },
            LocalOnPermissionsClick provides { id, model -> show(otherScreen, "permisos:$model:$id") },
            LocalOnMetadataClick provides { id, model -> show(otherScreen, "metadata:$model:$id") },
            LocalOnDeleteObject provides { id, model -> deleteTarget.value = model to id },
            LocalOnRecordatorioClick provides { id, model -> recordatorioTarget = model to id },
            LocalOnMentionClick provides { type, id -> open(type, id) },
            LocalNeedsCredacKeypairSetup provides { show(otherScreen, "masterkey:") },
            LocalPendingNotaStore provides pendingStore,
            LocalConnectivityObserver provides connectivity,
            LocalOfflineSyncManager provides syncManager,
        ) {
            ModalNavigationDrawer(
                drawerState = drawerState,
                drawerContent = {
                    ModalDrawerSheet(drawerContainerColor = Abior.bgPrimary) {
                        // The name is nombre and apellidos joined with a space and trimmed, so a
                        // missing part leaves no stray space. A section's followed items are the
                        // favourites whose content type, after its last dot, equals the model
                        // SECTION_MODELS gives that section, so "x.entidad" lands under entidades.
                        // Clicking one opens that model, or the section id when the section has no
                        // model.
                        AbiorDrawerContent(
                            userEmail = profile?.email.orEmpty(),
                            userName = listOfNotNull(profile?.nombre, profile?.apellidos).joinToString(" ").trim(),
                            sections = defaultSections(showStaff = profile?.isStaff == true).map { s ->
                                s.copy(followedItems = favoritos
                                    .filter { it.contentTypeStr?.substringAfterLast('.') == SECTION_MODELS[s.id] }
                                    .map { FollowedItem(it.objectId, it.objectAlias.orEmpty()) })
                            },
                            isDarkTheme = isDark,
                            onToggleTheme = { isDark = !isDark },
                            onNavigate = { show(section, it) },
                            onItemClick = { sectionId, itemId -> open(SECTION_MODELS[sectionId] ?: sectionId, itemId) },
                            onClose = { scope.launch { closeDrawer3(drawerState) } },
                            onAvatarClick = { show(section, "mi_cuenta") },
                        )
                    }
                },
            ) {
                Scaffold(
                    containerColor = Abior.bgPrimary,
                    bottomBar = {
                        NavigationBar(containerColor = Abior.bgElevated) {
                            // A tab is shown selected only when no screen is open over it. Tapping
                            // any tab, the current one included, empties every opened slot, the
                            // list and otherBack, so the tab's own screen shows again;
                            // createContext is left unchanged.
                            BottomTab.entries.forEach { tab ->
                                NavigationBarItem(
                                    selected = tab == selectedTab && top == null,
                                    onClick = { selectedTab = tab; opened.forEach { it.value = null }; opened.clear(); otherBack.clear() },
                                    icon = { Icon(tab.icon, contentDescription = null) },
                                    label = { Text(stringResource(tab.labelRes)) },
                                    colors = NavigationBarItemDefaults.colors(
                                        selectedIconColor = Abior.accentPrimary,
                                        selectedTextColor = Abior.accentPrimary,
                                        unselectedIconColor = Abior.navInactive,
                                        unselectedTextColor = Abior.navInactive,
                                    ),
                                )
                            }
                        }
                    },
                ) { padding ->
                    Box(Modifier.fillMaxSize().padding(padding).background(Abior.bgPrimary)) {
                        // The saved-state key is "tab:" plus the tab when nothing is open. For a
                        // slot it combines the slot's identity hash with its value, so each id
                        // opened in a slot keeps its own saved state, e.g. reopening tarea 7 after
                        // tarea 8 uses tarea 7's key again.
                        val id = top?.value
                        // Each screen keeps its saved state (its tabs) while another is opened over it.
                        screens.SaveableStateProvider(if (top == null) "tab:$selectedTab" else "${System.identityHashCode(top)}:$id") {
                        when {
                            // The tab's create action sends "quehacer" to the quehacer editor with
                            // an empty id, meaning a new record; every other type goes to the
                            // create overlay.
                            top == null || id == null -> TabContent(selectedTab, openDrawerAction, refreshKey,
                                { if (it == "quehacer") show(editingQuehacerCreationId, "") else createContext = CreateContext(it) }) { type, oid -> open(type, oid) }
                            // Logging out from the account section stops the notification service
                            // before handing over to onLogout. Account sub-screens open as
                            // otherScreen keys with nothing after the colon, e.g. "edit_profile:".
                            top === section -> SectionContent(
                                id, tokenStore, profile, openDrawerAction, close, refreshKey,
                                agenteListRefreshKey.intValue,
                                open = { type, oid -> open(type, oid) },
                                create = { createContext = CreateContext(it) },
                                openManual = { show(otherScreen, "manual_usuario:$it") },
                                openAccount = { show(otherScreen, "$it:") },
                                onLogout = { context.stopService(Intent(context, AbiorNotificationService::class.java)); onLogout() },
                            )
                            top === otherScreen -> OtherScreen(
                                id, openDrawerAction, close,
                                open = { type, oid -> open(type, oid) },
                                edit = { type, oid -> edit(type, oid) },
                                other = { show(otherScreen, it) },
                                create = { createContext = it },
                            )
                            // Edit hands the entity-type, editing and selected slots to
                            // loadCedulaFiscalForEdit, then moves the editing slot to the end of
                            // opened directly instead of through show. The drawer is therefore not
                            // touched and no otherBack entry is pushed, and the editor shows only
                            // if its slot is non-null by then.
                            top === selectedCedulaFiscalId -> CedulaFiscalDetailScreen(
                                cedulaId = id, refreshKey = cedulaFiscalRefreshKey.intValue,
                                onLogoClick = openDrawerAction, onBack = close,
                                onEdit = {
                                    scope.launch {
                                        loadCedulaFiscalForEdit(id, editingCedulaFiscalEntidadTipo, editingCedulaFiscalId, selectedCedulaFiscalId)
                                        opened.remove(editingCedulaFiscalId); opened.add(editingCedulaFiscalId)
                                    }
                                },
                            )
                            // The entity id comes from the entity selection and is empty when none
                            // is open. An empty cedula id opens the editor for a new cedula. On
                            // save the editor closes first, and the counter bump makes the cedula
                            // detail below reload.
                            top === editingCedulaFiscalId -> CedulaFiscalEditorScreen(
                                entidadId = selectedEntityId.value.orEmpty(),
                                entidadTipo = editingCedulaFiscalEntidadTipo.value ?: "comercial",
                                cedulaId = id.ifEmpty { null }, onLogoClick = openDrawerAction, onBack = close,
                                onSaved = { close(); cedulaFiscalRefreshKey.intValue++ },
                            )
                            // Solicitudes go through open, so they land in otherScreen as
                            // "solicituddesar:<id>" and show their editor there.
                            top === selectedQuehacerId -> QuehacerDetailScreen(
                                quehacerId = id, onBack = close, onEdit = { show(editingQuehacerCreationId, id) },
                                onTareaClick = { show(selectedTareaId, it) },
                                onSolicitudDesarClick = { open("solicituddesar", it) },
                            )
                            // On save the editor closes first. When it was creating (empty id),
                            // the new quehacer's detail opens with the id passed to onSaved.
                            top === editingQuehacerCreationId -> QuehacerEditorScreen(
                                quehacerId = id.ifEmpty { null }, onBack = close,
                                onSaved = { close(); refreshKey++; if (id.isEmpty()) show(selectedQuehacerId, it) },
                            )
                            // Items created from a plan carry the plan as their parent, which
                            // parentFields turns into "plan" to the plan id when the schema form
                            // is used.
                            top === selectedPlanId -> PlanDetailScreen(
                                planId = id, onBack = close, onEdit = { edit("plan", id) },
                                onCreate = { createContext = CreateContext(it, parentModelName = "plan", parentObjectId = id) },
                                onTareaClick = { show(selectedTareaId, it) },
                            )
                            top === selectedTareaId -> TareaDetailScreen(tareaId = id, onBack = close, onEdit = { edit("tarea", id) })
                            top === selectedHojaArtefaId -> HojaDetailScreen(
                                hojaId = id, onLogoClick = openDrawerAction, onBack = close, onEdit = { edit("hoja", id) },
                                onEditContenido = { kind, hoja -> show(otherScreen, "artefa_editor:${kind.name}:$hoja") },
                                onHojaClick = { show(selectedHojaArtefaId, it) },
                            )
                            top === selectedTestArtefaId -> TestArtefaDetailScreen(
                                testArtefaId = id, onLogoClick = openDrawerAction, onBack = close,
                                onTestVersionClick = { show(selectedTestVersionId, it) },
                            )
                            // Starting a cedula stores the chosen entity type before the editor is
                            // shown with an empty id, so the editor reads that type on its first
                            // draw.
                            top === selectedEntityId -> EntidadDetailScreen(
                                entidadId = id, onBack = close, onEdit = { edit("entidad", id) },
                                onCreate = { createContext = CreateContext(it, entidadId = id) },
                                onCedulaClick = { show(selectedCedulaFiscalId, it) },
                                onCreateCedula = { editingCedulaFiscalEntidadTipo.value = it; show(editingCedulaFiscalId, "") },
                                onMercadoSecundarioClick = { open("mercado_secundario", id) },
                            )
                            top === selectedEmprendimientoId -> EmprendimientoDetailScreen(
                                emprendimientoId = id, onBack = close, onEdit = { edit("emprendimiento", id) },
                                onCreate = { createContext = CreateContext(it, emprendimientoId = id) },
                                onCapturarAsiento = { show(otherScreen, "capturar_asiento:$id") },
                            )
                            top === selectedCasoInversionId -> CasoInversionDetailScreen(
                                casoId = id, onBack = close, onEdit = { edit("casoinversion", id) },
                                onAsignarEmprendimientos = { open("asignar_emprendimientos", id) }, onRondaClick = { open("ronda", it) },
                            )
                            top === selectedRondaId -> RondaDetailScreen(rondaId = id, onBack = close, onEdit = { edit("ronda", id) })
                            // Creations from a station carry both the emprendimiento the screen
                            // passes and the station as parent.
                            top === selectedEstacionId -> EstacionDetailScreen(
                                estacionId = id, onBack = close, onEdit = { edit("estacion", id) },
                                onCreate = { type, emp -> createContext = CreateContext(type, emprendimientoId = emp, parentModelName = "estacion", parentObjectId = id) },
                            )
                            top === selectedAgenteId -> AgenteDetailScreen(agenteId = id, onBack = close, onEdit = { edit("agente", id) })
                            top === selectedArtefactoId -> ArtefactoDetailScreen(
                                artefactoId = id, onBack = close, onEdit = { edit("artefacto", id) },
                                onCreate = { createContext = CreateContext(it, artefactoId = id) },
                            )
                            top === selectedArverId -> ArverDetailScreen(
                                arverId = id, onBack = close, onEdit = { edit("arver", id) },
                                onCreate = { createContext = CreateContext(it, arverId = id) },
                            )
                            // "test_version" is the parent key parentFields writes for records
                            // made through the schema form from a test version.
                            top === selectedTestVersionId -> TestVersionDetailScreen(
                                testVersionId = id, onBack = close, onEdit = { edit("testversion", id) },
                                onCreate = { createContext = CreateContext(it, parentModelName = "test_version", parentObjectId = id) },
                            )
                            top === selectedMonederoId -> MonederoDetailScreen(monederoId = id, onBack = close, onEdit = { edit("monedero", id) })
                            else -> {
                                // Of the slots that can become top, only the aportacion selection
                                // has no branch above, so aportaciones open in GenericDetailScreen
                                // with type "aportacion".
                                val type = when (top) {
                                    selectedTestVersionId -> "testversion"; selectedAgenteId -> "agente"
                                    selectedCasoInversionId -> "casoinversion"; selectedRondaId -> "ronda"
                                    selectedAportacionId -> "aportacion"; selectedMonederoId -> "monedero"
                                    selectedArverId -> "arver"; selectedArtefactoId -> "artefacto"
                                    selectedEstacionId -> "estacion"; selectedEmprendimientoId -> "emprendimiento"
                                    selectedEntityId -> "entidad"; else -> "quehacer"
                                }
                                GenericDetailScreen(type, id, onBack = close, onEdit = { edit(type, id) })
                            }
                        }
                        }
                    }
                }
            }

            // Drawn after the drawer inside the same providers, so it covers every screen and
            // still reaches the locals. dispositivo has its own creation screen, which then opens
            // the new device. Types with a schema endpoint that are not in CREATE_FORM_TYPES use
            // ModelFormScreen with parentFields as extra fields. Everything else, e.g. "ronda"
            // even if it has an endpoint, uses CreateModelScreen with the whole context.
            createContext?.let { ctx ->
                Box(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
                    if (ctx.modelType == "dispositivo") CrearDispositivoScreen(onBack = { createContext = null },
                        onCreated = { createContext = null; refreshKey++; open("dispositivo", it) })
                    // Types the create form has no branch for are made through their schema form, as Editar edits them.
                    else if (ctx.modelType in MODEL_ENDPOINTS && ctx.modelType !in CREATE_FORM_TYPES) ModelFormScreen(
                        endpoint = MODEL_ENDPOINTS.getValue(ctx.modelType), title = MODEL_TITLES[ctx.modelType] ?: ctx.modelType,
                        extraFields = parentFields(ctx), onBack = { createContext = null },
                        onSuccess = { createContext = null; refreshKey++ },
                    )
                    else CreateModelScreen(
                        modelType = ctx.modelType,
                        onBack = { createContext = null },
                        onCreated = { createContext = null; refreshKey++; agenteListRefreshKey.intValue++ },
                        emprendimientoId = ctx.emprendimientoId, entidadId = ctx.entidadId,
                        quehacerId = ctx.quehacerId, artefactoId = ctx.artefactoId, arverId = ctx.arverId,
                        solicitudId = ctx.solicitudId, proveedorId = ctx.proveedorId,
                        parentModelName = ctx.parentModelName, parentObjectId = ctx.parentObjectId,
                    )
                }
            }
            // Dismissing the reminder dialog always bumps refreshKey, whether or not a reminder
            // was saved, so screens that list reminders reload.
            recordatorioTarget?.let { (model, id) ->
                RecordatorioDialog(objectId = id, modelName = model, onDismiss = { recordatorioTarget = null; refreshKey++ })
            }
            // Confirming marks the delete as running. When the otherScreen key ends in ":<id>" for
            // the id being deleted, e.g. "evento:5" or "permisos:evento:5" for id 5, close is
            // called before the delete starts.
            deleteTarget.value?.let { (model, id) ->
                AlertDialog(
                    onDismissRequest = { if (!isDeleting.value) deleteTarget.value = null },
                    title = { Text(stringResource(R.string.title_confirm_delete)) },
                    text = { Text(stringResource(R.string.msg_confirm_delete)) },
                    confirmButton = {
                        TextButton(enabled = !isDeleting.value, onClick = {
                            isDeleting.value = true
                            if (otherScreen.value?.endsWith(":$id") == true) close()
                            scope.launch {
                                // deleteModelRecord runs in the composition scope and receives
                                // every selection slot, the refresh counters, isDeleting and
                                // deleteTarget; refreshKey is bumped after it returns.
                                deleteModelRecord(
                                    model, id, context, selectedTestVersionId, selectedTestArtefaId,
                                    selectedHojaArtefaId, selectedAgenteId, agenteListRefreshKey,
                                    selectedCasoInversionId, empRefreshKey, selectedRondaId, selectedAportacionId,
                                    selectedQuehacerId, editingQuehacerCreationId, selectedPlanId, selectedTareaId,
                                    selectedMonederoId, selectedArverId, selectedArtefactoId, selectedEstacionId,
                                    estacionListRefreshKey, selectedEmprendimientoId, selectedEntityId,
                                    selectedCedulaFiscalId, cedulaFiscalRefreshKey, isDeleting, deleteTarget,
                                )
                                refreshKey++
                            }
                        }) { Text(stringResource(R.string.action_remove), color = Abior.accentDanger) }
                    },
                    dismissButton = {
                        TextButton(onClick = { deleteTarget.value = null }) { Text(stringResource(R.string.action_cancel)) }
                    },
                )
            }
        }
    }
}

/** The screen of each bottom tab; tabs whose screen is not part of the app yet show the bar alone. */
@Composable
private fun TabContent(tab: BottomTab, onLogoClick: () -> Unit, refreshKey: Int, create: (String) -> Unit, open: (String, String) -> Unit) {
    // Tabs without a case here fall through to TopBarOnly with their label. Chat rooms, articles
    // and the new-post screen go through the router, so they end up as otherScreen keys such as
    // "chat:<room>" and "crear_publicacion:".
    when (tab) {
        BottomTab.Create -> CreationScreen(onLogoClick = onLogoClick, onCreateQuehacer = { create("quehacer") })
        BottomTab.Calendar -> CalendarScreen(onLogoClick = onLogoClick)
        BottomTab.Conversations -> ConversationsScreen(onLogoClick = onLogoClick, onOpenRoom = { open("chat", it) })
        BottomTab.Tasks -> TasksScreen(onLogoClick = onLogoClick, refreshKey = refreshKey, onOpen = open)
        BottomTab.Favorites -> FavoritesScreen(onLogoClick = onLogoClick, onFavoritoClick = open)
        BottomTab.Social -> SocialFeedScreen(onLogoClick = onLogoClick, onArticuloClick = { open("articulo", it) },
            onCreateClick = { open("crear_publicacion", "") }, refreshKey = refreshKey)
        else -> TopBarOnly(stringResource(tab.labelRes), onLogoClick)
    }
}

/** A tab or section whose screen is not part of the app yet: the top bar over its name. */
@Composable
private fun TopBarOnly(title: String, onLogoClick: () -> Unit) {
    // The drawer opens from the top bar's logo; the body shows only the title, centred.
    Column(Modifier.fillMaxSize()) {
        AbiorTopBar(onLogoClick = onLogoClick)
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(title, color = Abior.textMuted) }
    }
}

/** The screens of the drawer's sections. */
@Composable
private fun SectionContent(
    id: String,
    tokenStore: TokenStore,
    profile: UserProfileResponse?,
    onLogoClick: () -> Unit,
    onBack: () -> Unit,
    refreshKey: Int,
    agenteRefreshKey: Int,
    open: (String, String) -> Unit,
    create: (String) -> Unit,
    openManual: (String) -> Unit,
    openAccount: (String) -> Unit,
    onLogout: () -> Unit,
) {
    // Section ids are those the drawer passes to onNavigate; an id without a branch shows
    // TopBarOnly titled with the raw id. Only the agentes list reads agenteRefreshKey; the other
    // sections read the shared refreshKey.
    when (id) {
        "entidades" -> EntidadesScreen(onLogoClick = onLogoClick, onBack = onBack, onEntityClick = { open("entidad", it) },
            onCreateEntidad = { create("entidad") }, refreshKey = refreshKey)
        "emprendimientos" -> EmprendimientosScreen(onLogoClick = onLogoClick, onEmprendimientoClick = { open("emprendimiento", it) },
            onCreate = { create("emprendimiento") })
        "artefactos" -> ArtefactosScreen(onLogoClick = onLogoClick, onArtefactoClick = { open("artefacto", it) },
            onCreate = { create("artefacto") }, refreshKey = refreshKey)
        "estaciones" -> EstacionesScreen(onLogoClick = onLogoClick, onEstacionClick = { open("estacion", it) },
            onCreate = { create("estacion") }, refreshKey = refreshKey)
        "grupos" -> GruposScreen(onLogoClick = onLogoClick, onGrupoClick = { open("grupo", it) }, onCreate = { create("grupo") },
            refreshKey = refreshKey)
        "planes" -> PlanesScreen(onLogoClick = onLogoClick, onPlanClick = { open("plan", it) })
        "agentes" -> AgenteListScreen(onBack = onBack, onItemClick = { open("agente", it) }, onCreate = { create("agente") },
            refreshKey = agenteRefreshKey)
        "ejecutor" -> EjecutorListScreen(onBack = onBack, onItemClick = { open("ejecucion", it) }, refreshKey = refreshKey)
        "iot" -> IotScreen(onLogoClick = onLogoClick, onDispositivoClick = { open("dispositivo", it) },
            onCrearDispositivo = { create("dispositivo") }, refreshKey = refreshKey)
        "monederos" -> MonederosScreen(onLogoClick = onLogoClick, onBack = onBack, onMonederoClick = { open("monedero", it) })
        "gafetes" -> GafetesScreen(onLogoClick = onLogoClick, onBack = onBack)
        "soporte" -> SoporteScreen(onLogoClick = onLogoClick, onBack = onBack, onManualClick = openManual)
        "staff" -> StaffUsersScreen(isSuperuser = profile?.isSuperuser == true, onLogoClick = onLogoClick, onBack = onBack)
        "mi_cuenta" -> MiCuentaScreen(
            tokenStore = tokenStore, onBack = onBack, onLogout = onLogout,
            onEditProfile = { openAccount("edit_profile") },
            onNotificationPrefs = { openAccount("notification_prefs") },
            onChangePassword = { openAccount("change_password") },
            onTwoFactor = { openAccount("two_factor") },
            onCifradoE2EE = { openAccount("security") },
        )
        else -> TopBarOnly(id, onLogoClick)
    }
}

/** Screens keyed "kind:…": details of types without a selection of their own, forms and tools. */
@Composable
private fun OtherScreen(
    key: String,
    onLogoClick: () -> Unit,
    onBack: () -> Unit,
    open: (String, String) -> Unit,
    edit: (String, String) -> Unit,
    other: (String) -> Unit,
    create: (CreateContext) -> Unit,
) {
    // The kind is the text before the first colon and rest is everything after it, so
    // "permisos:evento:5" gives kind "permisos" and rest "evento:5", later split into model
    // "evento" and id "5". Keys built by show always contain a colon; without one, rest would be
    // the whole key.
    val kind = key.substringBefore(':')
    val rest = key.substringAfter(':')
    // Kinds without a branch go to GenericDetailScreen with the kind as model type and rest as id.
    // "artefa_editor" keys carry ArtefaKind.name, which valueOf reads back.
    when (kind) {
        "notificaciones" -> NotificacionesScreen(onLogoClick = onLogoClick, onBack = onBack)
        "permisos" -> PermisosScreen(modelName = rest.substringBefore(':'), objectId = rest.substringAfter(':'),
            onLogoClick = onLogoClick, onBack = onBack)
        "metadata" -> MetadataScreen(objectId = rest.substringAfter(':'), modelName = rest.substringBefore(':'),
            onLogoClick = onLogoClick, onBack = onBack)
        "form" -> {
            // Only edit builds "form:" keys, and only for types in MODEL_ENDPOINTS, so getValue
            // finds the endpoint. An empty id after the type means the form creates a record
            // instead of editing one.
            val type = rest.substringBefore(':')
            ModelFormScreen(endpoint = MODEL_ENDPOINTS.getValue(type), title = MODEL_TITLES[type] ?: type,
                targetId = rest.substringAfter(':').ifEmpty { null }, onBack = onBack, onSuccess = { onBack() })
        }
        "edit" -> CreateModelScreen(modelType = rest.substringBefore(':'), objectId = rest.substringAfter(':'), onBack = onBack)
        "register" -> RegisterScreen(onBack = onBack, onRegistered = onBack, onLogoClick = onLogoClick)
        "masterkey" -> MasterKeySetupScreen(onBack = onBack, onSetupComplete = onBack)
        "manual_usuario" -> ManualUsuarioScreen(manualId = rest, onBack = onBack)
        "edit_profile" -> EditProfileScreen(onBack = onBack)
        "notification_prefs" -> NotificationPrefsScreen(onBack = onBack)
        "change_password" -> ChangePasswordScreen(onBack = onBack)
        "two_factor" -> TwoFactorSetupScreen(onBack = onBack)
        "security" -> SecurityScreen(onBack = onBack)
        "evento" -> { val addRecordatorio = LocalOnRecordatorioClick.current
            // The reminder action is read during composition, because a composition local cannot
            // be read inside a click lambda. It is called with the event id and "evento", matching
            // the provider's (id, model) order.
            EventoDetailScreen(eventoId = rest, refreshKey = LocalRefreshKey.current, onLogoClick = onLogoClick, onBack = onBack,
            onEdit = { edit("evento", it) }, onEditRecordatorio = { edit("recordatorio", it) },
            onAddRecordatorio = { addRecordatorio(it, "evento") }) }
        "aviso" -> AvisoDetailScreen(avisoId = rest, onBack = onBack, onEdit = { edit("aviso", rest) }, onArchived = onBack)
        "articulo" -> ArticuloDetailScreen(articuloId = rest, onBack = onBack, onEdit = { id, blog -> other("articulo_editor:$blog:$id") },
            onRequestRegister = { other("register:") })
        "articulo_editor" -> ArticuloEditorScreen(blogId = rest.substringBefore(':'), articuloId = rest.substringAfter(':').ifEmpty { null },
            onBack = onBack)
        "blog" -> BlogDetailScreen(blogId = rest, onBack = onBack, onCreateArticulo = { other("articulo_editor:$it:") },
            onArticuloClick = { open("articulo", it) }, onOpenAnaliticas = { other("blog_analiticas:$it") })
        "blog_analiticas" -> BlogAnaliticasScreen(blogId = rest, onBack = onBack, onArticuloClick = { open("articulo", it) })
        "proceso" -> ProcesoDetailScreen(procesoId = rest, onBack = onBack, onEdit = { edit("proceso", rest) }, onProcedimientoClick = { open("procedimiento", it) },
            onProcedPasoClick = { open("procedpaso", it) })
        "procedimiento" -> ProcedimientoDetailScreen(procedimientoId = rest, onBack = onBack, onProcedPasoClick = { open("procedpaso", it) })
        "procedpaso", "paso" -> ProcedPasoDetailScreen(procedPasoId = rest, onBack = onBack)
        "socio" -> {
            // The pending offer is remembered inside this branch, so it is dropped when another
            // key replaces the socio screen; a non-null (socio, entity) pair opens the publish
            // dialog.
            var oferta by remember { mutableStateOf<Pair<String, String>?>(null) }
            SocioDetailScreen(socioId = rest, onLogoClick = onLogoClick, onBack = onBack, onEdit = { edit("socio", rest) },
                onMercadoSecundarioClick = { other("mercado_secundario:$it") }, onPublicarOferta = { socio, ent -> oferta = socio to ent },
                onAportacionClick = { open("aportacion", it) })
            // Dismissing and publishing both clear the pair, which closes the dialog.
            oferta?.let { (socio, ent) -> PublicarOfertaDialog(ent, onDismiss = { oferta = null }, onPublicado = { oferta = null }, socioVendedorIdInicial = socio) }
        }
        "manual" -> ManualDetailScreen(manualId = rest, onLogoClick = onLogoClick, onBack = onBack, onEdit = { edit("manual", rest) },
            onEditItem = edit, onEditContenido = { kind, id -> other("artefa_editor:${kind.name}:$id") }, onHojaClick = { open("hoja", it) })
        "artefa_editor" -> ArtefaEditorScreen(kind = ArtefaKind.valueOf(rest.substringBefore(':')), parentId = rest.substringAfter(':'),
            onBack = onBack)
        "modulo" -> ModuloDetailScreen(moduloId = rest, onBack = onBack, onEdit = { edit("modulo", rest) },
            onComponenteClick = { open("componente", it) })
        "componente" -> ComponenteDetailScreen(componenteId = rest, onBack = onBack, onEdit = { edit("componente", rest) })
        "compromiso" -> CompromisoDetailScreen(compromisoId = rest, onBack = onBack, onEdit = { edit("compromiso", rest) },
            onAportacionClick = { open("aportacion", it) })
        "asignar_emprendimientos" -> AsignarEmprendimientosScreen(casoId = rest, onBack = onBack, onSaved = onBack)
        "mercado_secundario" -> MercadoSecundarioScreen(entidadId = rest, onBack = onBack)
        "dividendoemision" -> DividendoEmisionDetailScreen(emisionId = rest, onBack = onBack, onEdit = { edit("dividendoemision", rest) })
        "inversolicitud" -> InverSolicitudDetailScreen(solicitudId = rest, onLogoClick = onLogoClick, onBack = onBack,
            onEdit = { edit("inversolicitud", rest) }, onOfertaClick = { open("inveroferta", it) },
            onCreateItem = { create(CreateContext(it, solicitudId = rest)) })
        "inveroferta" -> InverOfertaDetailScreen(ofertaId = rest, onLogoClick = onLogoClick, onBack = onBack, onEdit = { edit("inveroferta", rest) })
        "chat" -> ChatScreen(roomId = rest, onBack = onBack)
        "nota" -> NoteScreen(notaId = rest, onBack = onBack)
        "ejecucion" -> EjecucionDetailScreen(ejecucionId = rest, onBack = onBack)
        "solicituddesar" -> SolicitudDesarEditorScreen(solicitudId = rest, onBack = onBack, onSaved = { onBack() })
        "proveedor" -> ProveedorDetailScreen(proveedorId = rest, onBack = onBack, onEdit = { edit("proveedor", rest) },
            onOrdenClick = { open("orden", it) }, onArticuloClick = { open("articulo_compra", it) },
            onCreateOrden = { create(CreateContext("orden", emprendimientoId = it, proveedorId = rest)) },
            onCreateSuscripcion = { other("nueva_suscripcion:$rest:$it") },
            onCreateArticulo = { create(CreateContext("articulo_compra", emprendimientoId = it, proveedorId = rest)) })
        "nueva_suscripcion" -> CrearSuscripcionScreen(proveedorId = rest.substringBefore(':'), emprendimientoId = rest.substringAfter(':'),
            onBack = onBack, onCreated = { onBack(); open("orden", it) })
        "orden" -> OrdenDetailScreen(ordenId = rest, onBack = onBack, onEdit = { edit("orden", rest) }, onOrdenClick = { open("orden", it) })
        "capturar_asiento" -> AsientoCapturaScreen(emprendimientoId = rest, onBack = onBack, onSaved = onBack)
        "requisicion" -> RequisicionDetailScreen(requisicionId = rest, onBack = onBack)
        "grupo" -> GrupoDetailScreen(grupoId = rest, onBack = onBack, onEdit = { edit("grupo", rest) },
            onCreatePlan = { create(CreateContext("plan", grupoId = rest, parentModelName = "grupo", parentObjectId = rest)) })
        "dispositivo" -> IotDispositivoDetailScreen(dispositivoId = rest, onBack = onBack, onEdit = { edit("dispositivo", rest) })
        "hallazgo" -> HallazgoDetailScreen(hallazgoId = rest, onBack = onBack, onPlanClick = { open("plan", it) })
        "estudio_mercado", "estudiomercado", "estudio" -> EstudioDetailScreen(estudioId = rest, onBack = onBack, onOpen = open,
            onCreate = { type, emp -> create(CreateContext(type, emprendimientoId = emp, parentModelName = "estudio", parentObjectId = rest)) }, onEncuestaMetricas = { other("encuesta_metricas:$it") })
        "encuesta" -> EncuestaResponderScreen(encuestaId = rest, onBack = onBack, onSubmitted = onBack)
        "encuesta_metricas" -> EncuestaMetricasScreen(encuestaId = rest, onBack = onBack)
        "crear_publicacion" -> CrearPublicacionScreen(onBack = onBack, onPublished = onBack)
        "blog_suscripciones" -> BlogSuscripcionesScreen(onBlogClick = { open("blog", it) })
        else -> GenericDetailScreen(kind, rest, onBack = onBack, onEdit = { edit(kind, rest) })
    }
}
