/*
 * Blocking OkHttp helpers for host names, a reachability check and fetching text. Each call builds
 * its own client and turns exceptions into a fallback value instead of throwing.
 */
package toto.lib.common

import java.net.URI

import okhttp3.OkHttpClient
import okhttp3.Request

fun getDomainName(url: String): String {
    return URI(url).host.removePrefix("www.")
}

/**
 * A null or blank healthCheckUrl falls back to https on the link's bare host plus /api/healthz;
 * the result is true only for a 2xx answer.
 */
fun healthCheck(link: String, healthCheckUrl: String? = ""): Boolean {
    val client = OkHttpClient()
    val healthUrl = if (healthCheckUrl.isNullOrBlank()) {
        "https://${getDomainName(link)}/api/healthz"
    } else {
        healthCheckUrl
    }

    val request = Request.Builder().url(healthUrl).build()
    return try {
        client.newCall(request).execute().use { it.isSuccessful }
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

fun fetchFileContentApi(url: String): String {
    val client = OkHttpClient()
    val request = Request.Builder().url(url).build()
    return try {
        // This is a blocking call. A non-2xx answer, like a failed call, gives an empty JSON object.
        client.newCall(request).execute().use { response ->
            if (response.isSuccessful) response.body?.string() ?: "{}" else "{}"
        }
    } catch (e: Exception) {
        e.printStackTrace()
        "{}"
    }
}
