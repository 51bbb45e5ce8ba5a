/*
 * Sets up two Retrofit clients for subclasses and gives them helpers that turn responses into a
 * yes/no result and report failures over EventBus. Construction builds the main API client and
 * then the store client, so service and storeService are ready before any subclass code runs.
 * isSuccess and isStoreSuccess check a Retrofit Response and call handleError on every failure
 * path. handleError wraps a message in a ServerException and hands it to postData, which posts on
 * Dispatchers.Main.
 */
package com.data.interactor

import com.data.Config
import com.data.DataApplication
import com.data.Service
import com.data.StoreService
import com.data.exception.ServerException
import com.data.model.store.server.BaseResponse
import com.data.model.tickets.server.ServerError
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.greenrobot.eventbus.EventBus
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseInteractor {

    /**
     * Each instance gets its own plain Job per scope, so an uncaught failure in one child cancels
     * every coroutine in that scope but not in the other.
     */
    val ioScope = CoroutineScope(Dispatchers.IO + Job())
    val mainScope = CoroutineScope(Dispatchers.Main + Job())

    lateinit var service: Service
    lateinit var storeService: StoreService

    /**
     * Runs after the scopes are created; baseUrl and baseStoreUrl are getters without backing
     * fields, so reading them here works even though they are declared further down.
     */
    init {
        initDefaultService()
        initStoreService()
    }

    /**
     * Computed on each read, so it always returns the process-wide default bus rather than a
     * stored instance.
     */
    val eventBus: EventBus
        get() {
            return EventBus.getDefault()
        }

    /**
     * A 2xx body with success == true gives true; success false or null posts body.error, or
     * body.message if error is null; a null 2xx body posts the generic message. Example: a 404
     * whose error body parses with message "x" posts ServerException("x") and returns false.
     */
    fun <T : BaseResponse?> isSuccess(response: Response<T>): Boolean {
        if (response.isSuccessful) {
            response.body()?.let { body ->
                return if (body.success == true) {
                    true
                } else {
                    handleError(body.error ?: body.message)
                    false
                }
            } ?: run {
                handleError()
                return false
            }
        } else {
            // Only non-2xx codes above 300 get the detailed handling; a non-2xx code of 300 or
            // below goes straight to the generic error at the end.
            if (response.code() > ERROR_STATUS_CODE) {
                if (response.code() == ERROR_UNAUTHORIZED_CODE) {
                    // A 401 logs the user out first, then still reports the server's message like
                    // any other error.
                    DataApplication.dataApplication.logoutUser()
                }
                response.errorBody()?.let { errorBody ->
                    try {
                        // ResponseBody.string() consumes the stream, so the error body can be read
                        // only once here.
                        handleError(Gson().fromJson(errorBody.string(), ServerError::class.java).message)
                    } catch (e : Exception){
                        // A read or parse failure posts the raw exception first and then the
                        // generic ServerException, so subscribers receive two events.
                        postData(e)
                        handleError()
                    }
                    return false
                } ?: run {
                    // Control then falls through to the generic handleError below, so this path
                    // can post two exceptions.
                    response.body()?.let {
                        handleError(it.message)
                    }
                }
            }
        }
        handleError()

        return false
    }

    /**
     * Follows the same flow as isSuccess for store responses, except that a 401 does not log the
     * user out.
     */
    fun <T : BaseResponse?> isStoreSuccess(response: Response<T>): Boolean {
        if (response.isSuccessful) {
            response.body()?.let { body ->
                // Any non-null store response body counts as success
                return if (body.success == true || response.body() != null) {
                    true
                } else {
                    handleError(body.error ?: body.message)
                    false
                }
            } ?: run {
                handleError()
                return false
            }
        } else {
            if (response.code() > ERROR_STATUS_CODE) {
                response.errorBody()?.let { errorBody ->
                    try {
                        handleError(Gson().fromJson(errorBody.string(), ServerError::class.java).message)
                   }catch (e : Exception){
                       postData(e)
                       handleError()
                   }
                    return false
                } ?: run {
                    response.body()?.let {
                        handleError(it.message)
                     }
                }
            }
        }
        handleError()

        return false
    }

    /**
     * A null message becomes SERVER_ERROR_MESSAGE. The post passes through two main-thread
     * launches, so the caller has already received false before subscribers see the event.
     */
    fun handleError(error: String? = null) {
        mainScope.launch {
            error?.let { errorDescription ->
                postData(ServerException(errorDescription))
            } ?: postData(ServerException(SERVER_ERROR_MESSAGE))
        }
    }

    private val baseUrl: String
        get() = Config.apiUrl

    private val baseStoreUrl: String
        get() = Config.storeApiUrl

    private fun initDefaultService() {
        // BODY level logs full request and response headers and bodies.
        val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)

        // Read, connect and whole-call time are each capped at 60 seconds.
        val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .callTimeout(60, TimeUnit.SECONDS)
            .addNetworkInterceptor {
                val bearerToken = "Bearer "

                // Prefs are read again on every request, so a new token applies to the next call.
                // Example: token "abc" gives "Bearer abc"; with no token, Authorization is sent
                // with an empty value.
                val token = if (DataApplication.prefs.userToken != null) {
                    bearerToken + DataApplication.prefs.userToken!!
                } else {
                    ""
                }

                val request = it.request()
                    .newBuilder()
                    .addHeader(
                        PIXEL_JSON_HEADER_KEY,
                        PIXEL_JSON_HEADER_VALUE
                    ) // Get data as json
                    .addHeader(PIXEL_API_KEY_HEADER_KEY, "YOUR_PIXEL_API_KEY")
                    .addHeader(PIXEL_PLATFORM_KEY, Config.PIXEL_PLATFORM)
                    .addHeader(
                        PIXEL_PRODUCT_KEY,
                        Config.productValue.toString()
                    ) // Set product key
                    .addHeader(
                        PIXEL_API_VERSION_KEY,
                        Config.getApiVersion().toString()
                    ) // Set api version
                    .addHeader(AUTHORIZATION_HEADER_KEY, token)
                    .addHeader(PIXEL_APPLICATION_KEY, Config.applicationID)
                    .addHeader(PIXEL_BUILD_VERSION_KEY, Config.buildVersion)
                    .addHeader(PIXEL_DEVICE_ID_KEY, DataApplication.prefs.deviceId)
                    .addHeader(USER_AGENT_KEY, Config.userAgentData)
                    .build()
                return@addNetworkInterceptor it.proceed(request)
            }
            .build()

        // serializeNulls makes Gson write null fields as JSON null instead of leaving them out.
        service = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder().serializeNulls().create()))
            .build()
            .create(Service::class.java)
    }

    private fun initStoreService() {
        val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)

        // Unlike the main client, this one sets no callTimeout, so only the per-phase limits
        // apply.
        val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addNetworkInterceptor {
                // Adds the fixed store credentials from Config to every store request.
                val request = it.request()
                    .newBuilder()
                    .addHeader("key", Config.storeApiKey)
                    .addHeader("username", Config.storeApiUser)
                    .build()
                return@addNetworkInterceptor it.proceed(request)
            }
            .build()

        storeService = Retrofit.Builder()
            .baseUrl(baseStoreUrl )
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().serializeNulls().create()))
            .build()
            .create(StoreService::class.java)
    }


    /**
     * Null events are ignored. If EventBus.post throws, the caught exception is posted as a new
     * event in a further main-thread launch.
     */
    fun postData(event : Any?){
        mainScope.launch {
            if (event != null) {
                try {
                    eventBus.post(event)
                }catch (e : Exception){
                postData(e)
                }
            }
        }
    }

    companion object {
        private const val PIXEL_API_VERSION_KEY = "Pixel-Api-Version"
        private const val AUTHORIZATION_HEADER_KEY = "Authorization"
        private const val PIXEL_APPLICATION_KEY = "Pixel-Application"
        private const val PIXEL_BUILD_VERSION_KEY = "Pixel-Application-Version"
        private const val PIXEL_DEVICE_ID_KEY = "Pixel-Device-Id"
        private const val PIXEL_JSON_HEADER_KEY = "Accept"
        private const val PIXEL_JSON_HEADER_VALUE = "application/json"
        private const val PIXEL_API_KEY_HEADER_KEY = "Pixel-Api-Key"
        private const val PIXEL_PLATFORM_KEY = "Pixel-Plataform"
        private const val PIXEL_PRODUCT_KEY = "Pixel-Product"
        private const val USER_AGENT_KEY = "User-Agent"
        private const val ERROR_UNAUTHORIZED_CODE = 401
        /**
         * Non-2xx codes must be strictly greater than this to reach the detailed error branches.
         */
        private const val ERROR_STATUS_CODE = 300
        private const val SERVER_ERROR_STATUS_CODE = 500
        protected const val SERVER_ERROR_MESSAGE = "Falha de comunicação com o Servidor"
    }
}
