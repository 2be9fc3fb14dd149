/*
 * Hosts the app's single screen. It inflates the layout, takes its WebView and hands it to
 * Bootstrap, together with a resource provider backed by this activity, so that Bootstrap can
 * start the app.
 */
package io.nordanex

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import toto.lib.common.Bootstrap

class MainActivity : AppCompatActivity() {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Initialize WebView
        webView = findViewById(R.id.webview)

        Bootstrap(this, Vb88ResourceProvider(this)).start(webView)
    }

}
