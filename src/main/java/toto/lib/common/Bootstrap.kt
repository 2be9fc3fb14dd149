/*
 * Wires a WebView to a remote start link. On the IO dispatcher it fetches configuration, picks the
 * access link and appends query parameters to a shared Uri.Builder. Then, on the main thread, it
 * installs the WebView clients and settings, loads the built URL and runs the version and network
 * checks. The file-picker launcher is registered synchronously, before any coroutine starts.
 */
package toto.lib.common

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Bootstrap(
    internal val mainActivity: AppCompatActivity,
    private val resourceProvider: ResourceProvider
) {

    fun start(webView: WebView) {
        AppStorage.init(mainActivity)

        // Runs before the coroutine because AndroidX only allows activity-result registration
        // before the activity reaches STARTED.
        registerForActivityResult(mainActivity)

        val apkConfigurationUtil = ApkConfigurationUtil(resourceProvider.getUrlConfigurationUrl(), mainActivity, resourceProvider)
        val networkUtil = NetworkUtil(mainActivity, resourceProvider)

        CoroutineScope(Dispatchers.IO).launch {
            apkConfigurationUtil.fetchConfig()

            val latestAccessLink = apkConfigurationUtil.getLatestAccessLink()

            // When there is no latest link, the link from the fetched configuration is used.
            val link = latestAccessLink ?: apkConfigurationUtil.getConfigAccessLink()

            val uriBuilder = Uri.parse(link).buildUpon()
            // Mutates uriBuilder in place, so its parameters reach the URL loaded below; its
            // advertising-ID lookup blocks, so it runs here on IO.
            BootstrapQuery(mainActivity, uriBuilder).init()

            // WebView may only be touched on the main thread, hence the switch.
            CoroutineScope(Dispatchers.Main).launch {
                webView.webViewClient = object : WebViewClient() {
                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                        view?.visibility = View.VISIBLE
                    }


                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        // Returning true cancels the WebView's own load after openDeepLink has
                        // handed the URL to another app; otherwise super decides.
                        return networkUtil.openDeepLink(request?.url.toString()) || super.shouldOverrideUrlLoading(view, request)
                    }

                    @Deprecated("Deprecated in Java")
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        url: String?
                    ): Boolean {
                        return networkUtil.openDeepLink(url) || super.shouldOverrideUrlLoading(view, url)
                    }
                }

                webView.webChromeClient = initWebChromeClient(mainActivity)

                webView.settings.javaScriptEnabled = true
                webView.settings.allowFileAccess = true
                webView.settings.domStorageEnabled = true

                webView.loadUrl(uriBuilder.build().toString())

                apkConfigurationUtil.validateApkVersion()
                // Gets the bare link, not the one carrying the added parameters.
                networkUtil.checkNetworkAvailableAndToast(link)
            }
        }
    }
}
