package art.abior.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import art.abior.android.data.local.TokenStore
import art.abior.android.data.model.UserProfileResponse
import art.abior.android.ui.shared.AbiorDrawerContent
import art.abior.android.ui.shared.defaultSections
import art.abior.android.ui.shared.enumSaver
import art.abior.android.ui.theme.Abior
import art.abior.android.ui.theme.AbiorTheme
import kotlinx.coroutines.launch

/**
 * The signed-in shell: bottom tabs over [BottomTab], the side drawer of AbiorDrawerContent with the
 * user's name and sections, and the light/dark toggle over AbiorTheme.
 */
@Composable
fun MainScreen(tokenStore: TokenStore, deepLinkUrl: String? = null) {
    var isDark by rememberSaveable { mutableStateOf(true) }
    var selectedTab by rememberSaveable(stateSaver = enumSaver<BottomTab>()) { mutableStateOf(BottomTab.Create) }
    var profile by remember { mutableStateOf<UserProfileResponse?>(null) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        profile = runCatching { fetchUserProfile().body() }.getOrNull()
    }

    AbiorTheme(darkTheme = isDark) {
        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                ModalDrawerSheet(drawerContainerColor = Abior.bgPrimary) {
                    AbiorDrawerContent(
                        userEmail = profile?.email.orEmpty(),
                        userName = listOfNotNull(profile?.nombre, profile?.apellidos).joinToString(" ").trim(),
                        sections = defaultSections(showStaff = profile?.isStaff == true),
                        isDarkTheme = isDark,
                        onToggleTheme = { isDark = !isDark },
                        onClose = { scope.launch { closeDrawer3(drawerState) } },
                    )
                }
            },
        ) {
            Scaffold(
                containerColor = Abior.bgPrimary,
                bottomBar = {
                    NavigationBar(containerColor = Abior.bgElevated) {
                        BottomTab.entries.forEach { tab ->
                            NavigationBarItem(
                                selected = tab == selectedTab,
                                onClick = { selectedTab = tab },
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
                Box(Modifier.fillMaxSize().padding(padding).background(Abior.bgPrimary), contentAlignment = Alignment.Center) {
                    Text(stringResource(selectedTab.labelRes), color = Abior.textPrimary)
                }
            }
        }
    }
}
