/*
 * Robolectric tests that start MainActivity against one MockWebServer and check how it picks its
 * start link, builds the query, routes tapped URLs, warns about old versions and handles image
 * uploads. The server and the answers map live in the companion, so every test shares them. setUp
 * empties the map and resets AppStorage's static storage and filePathCallback so that no test
 * inherits another's state. Each test fills the answers before calling startMainActivity, because
 * the activity fetches its configuration while it is being set up.
 */
package io.nordanex

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import toto.lib.common.*

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        const val BASE = "http://localhost:8765"

        /** Path to body of a 200 answer; any other path answers 404. */
        val answers = mutableMapOf<String, String>()

        // url_configuration_url points at this port.
        val server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                // request.path keeps any query string, so a key in answers matches only a request
                // with exactly that path and query.
                override fun dispatch(request: RecordedRequest) =
                    answers[request.path]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
            }
            start(8765)
        }

        /**
         * Builds one JSON link entry whose health check sits under the link, so link("/a") points
         * its check at BASE/a/healthz.
         */
        fun link(path: String) = """{"link":"$BASE$path","healthCheckUrl":"$BASE$path/healthz"}"""
    }

    @Before
    fun setUp() {
        answers.clear()
        // Static state carries over between tests: each starts with no storage and no pending chooser.
        AppStorage::class.java.getDeclaredField("storage").apply { isAccessible = true }.set(null, null)
        filePathCallback = null
    }

    // The configuration is always served at /apk-configuration.json. Each path listed as healthy
    // gets "ok" at path/healthz, and every other health check falls through to 404 and fails.
    private fun serve(config: String, vararg healthy: String) {
        answers["/apk-configuration.json"] = config
        healthy.forEach { answers["$it/healthz"] = "ok" }
    }

    private fun startOnA(online: Boolean = true): MainActivity {
        serve("""{"links":[${link("/a")}]}""", "/a")
        return startMainActivity(online)
    }

    private fun webView(activity: Activity) = activity.findViewById<WebView>(R.id.webview)

    // Stays null until the activity has asked the WebView to load something.
    private fun loaded(activity: Activity) = shadowOf(webView(activity)).lastLoadedUrl

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startLoadsTheFirstHealthyLinkWithItsQuery() {
        // Both links pass their checks, so configuration order decides and /a must win.
        serve("""{"links":[${link("/a")},${link("/b")}]}""", "/a", "/b")
        val activity = startMainActivity()
        val url = Uri.parse(loaded(activity))
        assertEquals("$BASE/a", url.buildUpon().clearQuery().build().toString())
        // The cache-busting value only has to be a positive number, because it changes on every
        // run.
        assertTrue(url.getQueryParameter("ignore_cache")!!.toLong() > 0)
        assertEquals("false", url.getQueryParameter("download"))
        assertEquals("apk-$DEVICE_ID", url.getQueryParameter("device_id"))
        assertNull(url.getQueryParameter("advertising_id"))
        val settings = webView(activity).settings
        assertTrue(settings.javaScriptEnabled && settings.domStorageEnabled && settings.allowFileAccess)
        // Online, and no minimum version: neither toast nor dialog.
        assertNull(ShadowToast.getLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun offlineToastNamesTheStartLinkWithoutItsQuery() {
        startOnA(online = false)
        assertEquals("No network connection: $BASE/a cannot be reached.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNewerWorkingLinkReplacesAFailingStoredOne() {
        // The stored /a has no healthz answer, so its check fails. /b is the first healthy entry
        // in the configuration, and it also replaces the stored link.
        AppStorage.init(RuntimeEnvironment.getApplication())
        AppStorage.instance.write(AppStorageData(ApkLinkConfiguration("$BASE/a", "$BASE/a/healthz")))
        serve("""{"links":[${link("/a")},${link("/b")},${link("/c")}]}""", "/b", "/c")
        val activity = startMainActivity()
        assertTrue(loaded(activity).startsWith("$BASE/b?"))
        // The empty configuration URL is enough here, because getLatestAccessLink is only expected
        // to read the stored link.
        val util = ApkConfigurationUtil("", activity, Vb88ResourceProvider(activity))
        assertEquals("$BASE/b", util.getLatestAccessLink())
    }

    @Test
    fun aStoredWorkingLinkWinsOverTheConfiguration() {
        AppStorage.init(RuntimeEnvironment.getApplication())
        AppStorage.instance.write(AppStorageData(ApkLinkConfiguration("$BASE/a", "$BASE/a/healthz")))
        // /a is stored and healthy, so it loads even though the configuration lists only /b.
        serve("""{"links":[${link("/b")}]}""", "/a", "/b")
        assertTrue(loaded(startMainActivity()).startsWith("$BASE/a?"))
    }

    @Test
    fun configurationIsReadAndFallsBackToApkUrlThenTheDefault() {
        // get() without setup() leaves onCreate unrun, so this call does not fetch anything on its
        // own.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        val provider = Vb88ResourceProvider(activity)
        answers["/config"] = """{"apkUrl":"$BASE/apk","apkMinVersion":3,"downloadSiteUrl":"$BASE/dl","links":[${link("/a")}]}"""
        val util = ApkConfigurationUtil("$BASE/config", activity, provider)
        val config = util.fetchConfig()
        assertEquals(listOf("$BASE/apk", 3, "$BASE/dl", "$BASE/a", "$BASE/a/healthz"),
            listOf(config.apkUrl, config.apkMinVersion, config.downloadSiteUrl, config.links!![0].link, config.links!![0].healthCheckUrl))
        // The only link fails its health check.
        assertEquals("$BASE/apk", util.getConfigAccessLink())

        // /missing answers 404, so every field comes back null and the access link falls back to
        // the default_apk_url resource.
        val missingUtil = ApkConfigurationUtil("$BASE/missing", activity, provider)
        val missing = missingUtil.fetchConfig()
        assertEquals(listOf(null, null, null, null),
            listOf(missing.apkUrl, missing.apkMinVersion, missing.links, missing.downloadSiteUrl))
        assertEquals(activity.getString(R.string.default_apk_url), missingUtil.getConfigAccessLink())
    }

    @Test
    fun healthCheckPassesOnlyA2xxAndDefaultsToTheDomainsHealthz() {
        answers["/up"] = "ok"
        assertTrue(healthCheck("$BASE/x", "$BASE/up"))
        assertFalse(healthCheck("$BASE/x", "$BASE/down"))
        // A blank health check URL asks https://<domain>/api/healthz, not the link's own server.
        val before = server.requestCount
        answers["/api/healthz"] = "ok"
        assertFalse(healthCheck("$BASE/x", ""))
        assertEquals(before, server.requestCount)
        assertEquals("example.org", getDomainName("https://www.example.org/x"))
    }

    @Test
    fun linksRouteToOtherAppsOrStayInTheWebView() {
        val activity = startOnA()
        val webView = webView(activity)
        val client = shadowOf(webView).webViewClient
        @Suppress("DEPRECATION")
        fun tap(url: String) = client.shouldOverrideUrlLoading(webView, url)

        // true means the WebView does not load the URL; a tel: link goes to an ACTION_VIEW intent
        // instead.
        assertTrue(tap("tel:123"))
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("tel:123", it.dataString)
        }
        assertTrue(tap("https://external/https://example.org/x"))
        assertEquals("https://example.org/x", shadowOf(activity).nextStartedActivity.dataString)
        // An http URL on the configured server is left for the WebView, and no intent is started.
        assertFalse(tap("$BASE/page"))
        assertNull(shadowOf(activity).nextStartedActivity)
        // No installed app handles the link: it is still kept from the WebView, and nothing throws.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(tap("tg:123"))

        // The WebView is still invisible after start and only turns visible once a page starts.
        assertEquals(View.INVISIBLE, webView.visibility)
        client.onPageStarted(webView, "$BASE/page", null)
        assertEquals(View.VISIBLE, webView.visibility)
    }

    @Test
    fun aTooOldVersionShowsTheDownloadDialogOrAToast() {
        // With a minimum version of 2 and a download site set, the start shows the "New version"
        // dialog.
        serve("""{"apkMinVersion":2,"downloadSiteUrl":"$BASE/dl","links":[${link("/a")}]}""", "/a")
        var activity = startMainActivity()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("New version", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals(activity.getString(R.string.toast_version_app_too_old), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // The positive button opens downloadSiteUrl in another app.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("$BASE/dl", it.dataString)
        }

        // A second start with the same configuration shows the dialog again; its negative button
        // finishes the activity.
        activity = startMainActivity()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)

        // Without a downloadSiteUrl, the same version check shows a toast instead of the dialog.
        serve("""{"apkMinVersion":2,"links":[${link("/a")}]}""", "/a")
        startMainActivity()
        assertEquals(activity.getString(R.string.toast_version_app_too_old), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun imageUploadAsksForThePermissionThenPicksAnImage() {
        val activity = startOnA()
        val webView = webView(activity)
        val chooser = shadowOf(webView).webChromeClient
        val picked = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { picked.add(it) }

        // READ_MEDIA_IMAGES has not been granted yet, so the chooser only asks for it and returns
        // false.
        assertFalse(chooser.onShowFileChooser(webView, callback, null))
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
            shadowOf(activity).lastRequestedPermission.requestedPermissions)

        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val image = Uri.parse("content://media/image/1")
        assertTrue(chooser.onShowFileChooser(webView, callback, null))
        var picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("image/*", picker.type)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(image))

        assertTrue(chooser.onShowFileChooser(webView, callback, null))
        picker = shadowOf(activity).nextStartedActivityForResult.intent
        // A cancelled pick hands null to the callback, so the callback records the image first and
        // then null.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(listOf(image), null), picked.map { it?.toList() })
    }
}
