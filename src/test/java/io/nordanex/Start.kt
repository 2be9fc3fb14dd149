package io.nordanex

import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The start example, outside the plain test run: `mvn test -Dtest=Start` with stubs/serve.sh
 * running. -Doffline=true leaves the device without internet; -Dlinks=URL,URL hands each URL to
 * the WebView's client as a tapped link.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = startMainActivity(online = System.getProperty("offline") != "true")
        val webView = activity.findViewById<WebView>(R.id.webview)
        println("Loaded: ${shadowOf(webView).lastLoadedUrl}")
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
        (ShadowDialog.getLatestDialog() as AlertDialog?)?.let {
            val title = it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text
            println("Dialog: $title: ${it.findViewById<TextView>(android.R.id.message)?.text}")
        }
        shadowOf(activity).nextStartedActivity?.let { println("Started: $it") }
        for (link in System.getProperty("links", "").split(',').filter { it.isNotBlank() }) {
            @Suppress("DEPRECATION")
            val opened = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link)
            val intent = shadowOf(activity).nextStartedActivity
            println(if (opened) "$link: another app opens ${intent?.action} ${intent?.data}" else "$link: the WebView keeps it")
        }
    }
}
