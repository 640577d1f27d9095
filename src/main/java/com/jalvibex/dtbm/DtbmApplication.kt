/*
 * Application subclass that, in onCreate, records itself as the process-wide instance, builds the
 * AuthManager and hands it to HttpClient before starting JPushManager, so later code reaches all
 * of them through getInstance().
 */
package com.jalvibex.dtbm

import android.app.Application
import com.jalvibex.dtbm.network.HttpClient
import com.jalvibex.dtbm.push.JPushManager
import com.jalvibex.dtbm.utils.AuthManager

class DtbmApplication : Application() {

    lateinit var authManager: AuthManager
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        authManager = AuthManager.getInstance(this)
        HttpClient.init(authManager)
        JPushManager.init(this, debug = false)
    }

    companion object {
        @Volatile
        private var instance: DtbmApplication? = null

        fun getInstance(): DtbmApplication {
            // Throws when called before onCreate has assigned instance.
            return instance ?: throw IllegalStateException("Application not initialized")
        }
    }
}
