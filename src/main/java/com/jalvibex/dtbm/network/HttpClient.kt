/*
 * Holds the process-wide Retrofit ApiService and a Coil ImageLoader, and both send the token from
 * AuthManager. init must run before apiService is read, otherwise the getter throws. reset drops
 * the service and the loader but keeps the AuthManager, so init has to run again before the next
 * API call.
 */
package com.jalvibex.dtbm.network

import android.content.Context
import coil.ImageLoader
import com.jalvibex.dtbm.constants.ApiConstants
import com.jalvibex.dtbm.utils.AuthManager
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HttpClient {

    private var retrofit: Retrofit? = null
    private var _apiService: ApiService? = null
    private var authManagerRef: AuthManager? = null
    private var imageLoader: ImageLoader? = null

    fun init(authManager: AuthManager) {
        authManagerRef = authManager
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
            redactHeader("Authorization")
        }

        // Interceptors run in the order they are added, so the logger sees the request after the
        // auth interceptor has changed it and redacts the Authorization header. OkHttp calls the
        // authenticator on 401 responses.
        val client = OkHttpClient.Builder()
            .connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(AuthInterceptor(authManager))
            .authenticator(TokenAuthenticator(authManager))
            .addInterceptor(logging)
            .build()

        // Retrofit requires a base URL ending in a slash, hence the appended "/".
        retrofit = Retrofit.Builder()
            .baseUrl("${ApiConstants.API_BASE}/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        _apiService = retrofit?.create(ApiService::class.java)
    }

    val apiService: ApiService
        get() = _apiService
            ?: throw IllegalStateException("HttpClient not initialized. Call init() first.")

    /**
     * 获取带鉴权头的 ImageLoader，仅首次创建（同进程仅一个）。
     */
    fun getImageLoader(context: Context): ImageLoader {
        // Only the first call builds the loader, and later calls get it back whatever context they
        // pass. If this runs before init, auth is null and the loader never sends an Authorization
        // header.
        imageLoader?.let { return it }
        val auth = authManagerRef
        val client = OkHttpClient.Builder()
            .connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val request = chain.request().newBuilder()
                    .header("Accept", "image/*")
                // The token is read on every request, so a changed token is picked up without
                // rebuilding the loader.
                auth?.getTokenSync()?.let { token ->
                    request.header("Authorization", "Bearer $token")
                }
                chain.proceed(request.build())
            })
            .build()
        val loader = ImageLoader.Builder(context.applicationContext)
            .okHttpClient(client)
            .crossfade(true)
            .build()
        imageLoader = loader
        return loader
    }

    /** 返回带鉴权的请求头；无 Token 时为空 */
    fun authHeaders(): Map<String, String> {
        val token = authManagerRef?.getTokenSync()
        return if (token != null) mapOf("Authorization" to "Bearer $token") else emptyMap()
    }

    fun reset() {
        retrofit = null
        _apiService = null
        imageLoader = null
    }
}
