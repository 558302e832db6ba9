@file:JvmName("OfflineLocalsKt")

package art.abior.android.data.local

import androidx.compose.runtime.staticCompositionLocalOf
import art.abior.android.data.network.ConnectivityObserver
import art.abior.android.data.sync.OfflineSyncManager

/** Composition local for the offline [PendingNotaStore]. Defaults to null. */
val LocalPendingNotaStore = staticCompositionLocalOf<PendingNotaStore?> { null }

/** Composition local for [ConnectivityObserver]. */
val LocalConnectivityObserver = staticCompositionLocalOf<ConnectivityObserver?> { null }

/** Composition local for [OfflineSyncManager]. */
val LocalOfflineSyncManager = staticCompositionLocalOf<OfflineSyncManager?> { null }
