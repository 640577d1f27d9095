package com.jalvibex.dtbm.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** 登录信息所在的 Preferences DataStore（AuthManager 使用） */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "dtbm_auth")
