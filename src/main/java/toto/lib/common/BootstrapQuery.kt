/*
 * Appends cache-busting and identifier parameters to a Uri.Builder owned by the caller: a
 * millisecond timestamp and a download flag, then the Android ID and the advertising ID when each
 * is present. init must run off the main thread because the advertising ID lookup blocks.
 */
package toto.lib.common

import android.content.Context
import android.net.Uri
import android.provider.Settings

import com.google.android.gms.ads.identifier.AdvertisingIdClient

class BootstrapQuery(private val context: Context, private val uriBuilder: Uri.Builder) {

    fun init() {
        addApkQuery()
        addQueryDeviceId()
        addQueryAdId()
    }

    private fun addApkQuery() {
        // A fresh timestamp on each call makes every built URL differ from earlier ones.
        val currentKey = System.currentTimeMillis().toString()
        uriBuilder.appendQueryParameter("ignore_cache", currentKey)
        uriBuilder.appendQueryParameter("download", "false")
    }

    private fun addQueryDeviceId() {
        val deviceId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        if (deviceId.isBlank()) return
        // For example, abc123 is sent as device_id=apk-abc123.
        uriBuilder.appendQueryParameter("device_id", "apk-${deviceId}")
    }

    private fun addQueryAdId() {
        // Any exception from the lookup is swallowed, so the URL simply lacks advertising_id.
        try {
            val adInfo: AdvertisingIdClient.Info =
                AdvertisingIdClient.getAdvertisingIdInfo(context)
            val advertisingId = adInfo.id
            if (advertisingId.isNullOrBlank()) return
            uriBuilder.appendQueryParameter("advertising_id", advertisingId)
        } catch (e: Exception) {
        }
    }
}
