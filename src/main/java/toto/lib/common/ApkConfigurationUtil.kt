package toto.lib.common

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ApkConfigurationUtil(
    private val configUrl: String,
    private val mainActivity: AppCompatActivity,
    private val resourceProvider: ResourceProvider
) {

    /**
     * Apk configuration (links and min version)
     */
    private var configuration: ApkConfiguration = ApkConfiguration()

    /**
     * fetch config online
     */
    fun fetchConfig(): ApkConfiguration {
        // A blank URL skips the fetch and keeps the current configuration, which starts with every
        // field null.
        if (configUrl.isNotBlank()) {
            val configStr = fetchFileContentApi(configUrl)
            configuration = Gson().fromJson(configStr, ApkConfiguration::class.java)
        }
        return configuration
    }

    /**
     * return the latest access link (that has passed health check before)
     */
    fun getLatestAccessLink(): String? {
        val storageData = AppStorage.instance.read()

        // Without a stored link no health check is attempted.
        if (storageData?.lastAccessLink?.link == null) {
            return null;
        }

        return if (healthCheck(storageData.lastAccessLink!!.link!!, storageData.lastAccessLink?.healthCheckUrl)) {
            storageData.lastAccessLink?.link
        } else {
            null
        }
    }

    /**
     * return the default access link or available link base on order and health check
     */
    private fun getConfigAccessLinkWithHealthCheck(): String? {
        // Links are tried in configured order; the first non-blank one that passes its health
        // check is stored as the last access link and returned.
        configuration.links?.forEach {
            if (!it.link.isNullOrBlank() && healthCheck(it.link!!, it.healthCheckUrl)) {
                AppStorage.instance.write(
                    AppStorageData(
                        lastAccessLink = ApkLinkConfiguration(
                            link = it.link,
                            healthCheckUrl = it.healthCheckUrl
                        )
                    )
                )
                return it.link
            }
        }

        // default link if cannot match any link
        return configuration.apkUrl;
    }

    /**
     * get the access link from configuration, or the default apk url
     */
    fun getConfigAccessLink(): String {
        // Fallback order: a healthy configured link, then apkUrl, then the packaged default URL.
        val link = getConfigAccessLinkWithHealthCheck()
        if (link == null) {
            return resourceProvider.getDefaultApkUrl();
        }
        return link;
    }

    /**
     * check if current apk version >= min required apk version
     */
    fun isValidApkVersion(): Boolean {
        val minVersion = configuration.apkMinVersion
        val currentVersion = resourceProvider.getApkVersion()
        // A missing minimum accepts any version; for example, current 5 against minimum 7 fails,
        // while 7 against 7 passes.
        return minVersion == null || currentVersion >= minVersion
    }

    /**
     * validate apk version and show a dialog/toast
     */
    fun validateApkVersion() {
        if (isValidApkVersion()) {
            return
        }

        if (!configuration.downloadSiteUrl.isNullOrBlank()) {
            showDownloadSiteDialog()
        } else {
            // The toast is launched on the main dispatcher, whatever thread calls this.
            CoroutineScope(Dispatchers.Main).launch {
                Toast.makeText(
                    mainActivity,
                    resourceProvider.getAppToOldString(),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

    }

    /**
     * show a dialog to download new version
     */
    private fun showDownloadSiteDialog() {
        val dialog = AlertDialog.Builder(mainActivity)
            .setTitle("New version")
            .setMessage(resourceProvider.getAppToOldString())
            .setPositiveButton("Download") { _, _ ->
                val intent = Intent(Intent.ACTION_VIEW)
                // validateApkVersion only shows this dialog when downloadSiteUrl is non-blank.
                intent.data = Uri.parse(configuration.downloadSiteUrl)
                mainActivity.startActivity(intent)
            }
            .setNegativeButton("Cancel") { _, _ -> closeApp() }
            .setCancelable(false)
            .create()
        dialog.show()
    }

    private fun closeApp() {
        ActivityCompat.finishAffinity(mainActivity)
    }

}
