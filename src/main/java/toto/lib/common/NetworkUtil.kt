/*
 * Decides which navigated URLs leave the WebView, and warns when offline. openDeepLink first tries
 * deeplink regexes, opening a matching URL unchanged, then external-link prefix regexes, whose
 * matched text is cut from the URL before opening. Both paths use ACTION_VIEW and report true even
 * when no app can handle the intent.
 */
package toto.lib.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

class NetworkUtil(
        private val mainActivity: AppCompatActivity,
        private val resourceProvider: ResourceProvider
) {
    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val capabilities =
                connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false

        // An active network with internet capability is enough; whether it is validated is not
        // checked.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun checkNetworkAvailableAndToast(url: String) {
        if (isNetworkAvailable(mainActivity)) return

        // The query is stripped before display, so a?x=1 is shown as a.
        val safeUrl = Uri.parse(url).buildUpon().clearQuery().build()

        Toast.makeText(
                mainActivity,
                resourceProvider.getNoNetworkString(safeUrl.toString()),
                Toast.LENGTH_SHORT
        ).show()
    }

    private fun startDeepLinkIntent(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        try {
            mainActivity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    fun openDeepLink(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false

        for (pattern in resourceProvider.getDeeplinkPatterns()) {
            // find matches anywhere in the URL, not only at its start.
            Regex(pattern).find(url) ?: continue

            startDeepLinkIntent(url)

            return true
        }

        for (prefix in resourceProvider.getExternalLinkPrefixes()) {
            val matcher = Regex(prefix).find(url) ?: continue

            val hostname = matcher.value

            // A regex that matched an empty string is skipped, since removing nothing would reopen
            // the same URL.
            if (hostname.isBlank()) continue

            val cleanLink = url.replaceFirst(hostname, "", true)
            startDeepLinkIntent(cleanLink)

            return true
        }

        return false
    }
}
