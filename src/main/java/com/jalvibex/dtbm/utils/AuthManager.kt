/*
 * Keeps the login session (tokens, user id, username, role, permission set, real name, department,
 * region) in the Preferences DataStore reached through the context, and reads it back as suspend
 * calls, blocking wrappers or Flows. Logins write every field in one edit, token refreshes rewrite
 * only the two tokens, and logout removes all fields in one edit. Each one-shot read takes the
 * current snapshot of the data flow. Callers share one instance, built from the application
 * context through getInstance.
 */
package com.jalvibex.dtbm.utils

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * 认证工具类 - 管理JWT token和用户信息
 */
class AuthManager(private val context: Context) {

    companion object {
        /**
         * Volatile lets a thread taking the unlocked check in getInstance see an instance that
         * another thread has just published.
         */
        @Volatile
        private var instance: AuthManager? = null

        /**
         * Uses double-checked locking: the first check returns without taking the lock, and the
         * second check inside synchronized keeps two racing threads from both building an
         * instance.
         */
        fun getInstance(context: Context): AuthManager {
            return instance ?: synchronized(this) {
                // Holding the application context rather than the caller's context keeps the
                // shared instance from retaining an Activity.
                instance ?: AuthManager(context.applicationContext).also { instance = it }
            }
        }

        /**
         * Values are stored under these names, so renaming a key leaves data saved under the old
         * name unreadable through it.
         */
        private val TOKEN_KEY = stringPreferencesKey("jwt_token")
        private val REFRESH_TOKEN_KEY = stringPreferencesKey("refresh_token")
        private val USER_ID_KEY = longPreferencesKey("user_id")
        private val USERNAME_KEY = stringPreferencesKey("username")
        private val ROLE_KEY = stringPreferencesKey("user_role")
        private val PERMISSIONS_KEY = stringSetPreferencesKey("user_permissions")
        private val REAL_NAME_KEY = stringPreferencesKey("real_name")
        private val DEPARTMENT_KEY = stringPreferencesKey("department")
        private val REGION_COUNTY_KEY = stringPreferencesKey("region_county")
    }

    /**
     * 保存完整登录信息
     */
    suspend fun saveLoginInfo(
        token: String,
        refreshToken: String? = null,
        userId: Long,
        username: String,
        role: String?,
        permissions: Set<String> = emptySet(),
        realName: String? = null,
        department: String? = null,
        regionCounty: String? = null
    ) {
        // All assignments in this block are applied together as one transaction, so readers never
        // see a half-written login.
        context.dataStore.edit { preferences ->
            preferences[TOKEN_KEY] = token
            // A null argument here, and for role, realName, department and regionCounty, leaves
            // any value stored earlier untouched rather than removing it.
            refreshToken?.let { preferences[REFRESH_TOKEN_KEY] = it }
            preferences[USER_ID_KEY] = userId
            preferences[USERNAME_KEY] = username
            role?.let { preferences[ROLE_KEY] = it }
            // Permissions are always overwritten, so the default empty set replaces any earlier
            // set.
            preferences[PERMISSIONS_KEY] = permissions
            realName?.let { preferences[REAL_NAME_KEY] = it }
            department?.let { preferences[DEPARTMENT_KEY] = it }
            regionCounty?.let { preferences[REGION_COUNTY_KEY] = it }
        }
    }

    /**
     * 获取JWT token
     */
    suspend fun getToken(): String? {
        // first() returns the current snapshot and stops collecting instead of following later
        // changes.
        val preferences = context.dataStore.data.first()
        return preferences[TOKEN_KEY]
    }

    /**
     * 同步获取JWT token
     */
    fun getTokenSync(): String? {
        // runBlocking holds the calling thread until DataStore delivers the snapshot, for callers
        // that cannot suspend.
        return runBlocking {
            val preferences = context.dataStore.data.first()
            preferences[TOKEN_KEY]
        }
    }

    /**
     * 获取Refresh Token
     */
    fun getRefreshTokenSync(): String? {
        return runBlocking {
            val preferences = context.dataStore.data.first()
            preferences[REFRESH_TOKEN_KEY]
        }
    }

    /**
     * 保存Access Token和Refresh Token
     */
    @Throws(InterruptedException::class)
    fun saveTokensSync(accessToken: String, refreshToken: String?) {
        // Blocks the caller until the edit has been written, so the new tokens are readable as
        // soon as this returns.
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences[TOKEN_KEY] = accessToken
                // A null refresh token keeps the stored one.
                refreshToken?.let { preferences[REFRESH_TOKEN_KEY] = it }
            }
        }
    }

    /**
     * 获取用户ID
     */
    suspend fun getUserId(): Long? {
        val preferences = context.dataStore.data.first()
        return preferences[USER_ID_KEY]
    }

    /**
     * 获取用户名
     */
    suspend fun getUsername(): String? {
        val preferences = context.dataStore.data.first()
        return preferences[USERNAME_KEY]
    }

    /**
     * 获取用户角色
     */
    suspend fun getRole(): String? {
        val preferences = context.dataStore.data.first()
        return preferences[ROLE_KEY]
    }

    /**
     * 获取用户姓名
     */
    suspend fun getRealName(): String? {
        val preferences = context.dataStore.data.first()
        return preferences[REAL_NAME_KEY]
    }

    /**
     * 获取部门名称
     */
    suspend fun getDepartment(): String? {
        val preferences = context.dataStore.data.first()
        return preferences[DEPARTMENT_KEY]
    }

    /**
     * 检查是否已登录
     */
    suspend fun isLoggedIn(): Boolean {
        // An empty stored token counts as logged out, the same as no token.
        return !getToken().isNullOrEmpty()
    }

    /**
     * 清除Token及用户信息
     */
    suspend fun clearToken() {
        // Removes every key this class writes in one transaction; removing a key that is absent
        // has no effect.
        context.dataStore.edit { preferences ->
            preferences.remove(TOKEN_KEY)
            preferences.remove(REFRESH_TOKEN_KEY)
            preferences.remove(USER_ID_KEY)
            preferences.remove(USERNAME_KEY)
            preferences.remove(ROLE_KEY)
            preferences.remove(PERMISSIONS_KEY)
            preferences.remove(REAL_NAME_KEY)
            preferences.remove(DEPARTMENT_KEY)
            preferences.remove(REGION_COUNTY_KEY)
        }
    }

    /**
     * 同步方法清除Token
     */
    fun clearTokenSync() {
        // Blocks until clearToken has finished removing the session.
        runBlocking {
            clearToken()
        }
    }

    /**
     * 获取用户完整信息
     */
    suspend fun getUserInfo(): UserInfo {
        // Reading one snapshot keeps all fields consistent with each other; tokens and permissions
        // are not part of the result.
        val preferences = context.dataStore.data.first()
        return UserInfo(
            userId = preferences[USER_ID_KEY],
            username = preferences[USERNAME_KEY],
            role = preferences[ROLE_KEY],
            realName = preferences[REAL_NAME_KEY],
            department = preferences[DEPARTMENT_KEY],
            regionCounty = preferences[REGION_COUNTY_KEY]
        )
    }

    /**
     * 获取Token Flow
     */
    val tokenFlow: Flow<String?> = context.dataStore.data.map { preferences ->
        preferences[TOKEN_KEY]
    }

    /**
     * 获取用户名Flow
     */
    val usernameFlow: Flow<String?> = context.dataStore.data.map { preferences ->
        preferences[USERNAME_KEY]
    }

    /**
     * 获取角色Flow
     */
    val roleFlow: Flow<String?> = context.dataStore.data.map { preferences ->
        preferences[ROLE_KEY]
    }

    /**
     * 获取用户ID Flow
     */
    val userIdFlow: Flow<Long?> = context.dataStore.data.map { preferences ->
        preferences[USER_ID_KEY]
    }

    /**
     * 获取权限Flow
     */
    val permissionsFlow: Flow<Set<String>> = context.dataStore.data.map { preferences ->
        preferences[PERMISSIONS_KEY] ?: emptySet()
    }

    /**
     * 登录状态Flow
     */
    val isLoggedInFlow: Flow<Boolean> = tokenFlow.map { token ->
        !token.isNullOrEmpty()
    }

    /**
     * 用户信息数据类
     */
    data class UserInfo(
        val userId: Long?,
        val username: String?,
        val role: String?,
        val realName: String?,
        val department: String?,
        val regionCounty: String?
    )
}
