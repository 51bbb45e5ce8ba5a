package com.jalneno

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.data.Config
import com.data.DataApplication
import com.jalneno.stubserver.StubServer
import com.jalneno.ui.activity.MainActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Base of the app's tests: each test gets a fresh server replacement on a free loopback port, the
 * app pointed at it, and helpers to start MainActivity and wait for the server's answers.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start()
        System.setProperty(Config.API_URL_SETTING, server.apiUrl)
        System.setProperty(Config.STORE_API_URL_SETTING, server.storeApiUrl)
    }

    private val launched = mutableListOf<ActivityController<MainActivity>>()

    /**
     * Closes what the test started: the EventBus and AppCompat's activity list outlive a test, and
     * screens left on them would take the next test's events.
     */
    @After
    fun stopServer() {
        launched.filterNot { it.get().isDestroyed }.forEach { runCatching { it.pause().stop().destroy() } }
        idle()
        server.stop()
    }

    /** Starts the app as the launcher does. */
    fun launchMain(intent: Intent? = null): ActivityController<MainActivity> {
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        launched += controller
        return controller.setup().also { idle() }
    }

    /** Runs what is due on the main thread, letting its clock move on by a frame or so. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Lets the main thread run until [condition] holds (server answers arrive on it), or fails. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Signs in through the server's sign-in call, as the sign-in screen would (for tests of other jobs). */
    fun signInAs(email: String, password: String = "senha123") {
        val body = JSONObject().put("email", email).put("password", password).toString()
        val request = Request.Builder().url(server.apiUrl + "auth/login")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        val answer = JSONObject(OkHttpClient().newCall(request).execute().body!!.string())
        ApplicationProvider.getApplicationContext<CustomApplication>()
        DataApplication.prefs.userToken = answer.getString("token")
        DataApplication.prefs.userJson = answer.getJSONObject("user").toString()
    }

    /** Every visible text under [root], in layout order. */
    fun visibleTexts(root: View): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return texts
    }
}
