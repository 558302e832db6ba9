/*
 * Declares the single Preferences DataStore, stored under "draft_prefs", through which DraftStore
 * saves, loads and clears drafts.
 */
@file:JvmName("DraftStoreKt")

package art.abior.android.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate creates this DataStore once per process and reuses it, so every DraftStore shares
 * one instance.
 */
internal val Context.draftDataStore: DataStore<Preferences>
        by preferencesDataStore(name = "draft_prefs")
