/*
 * Supplies this app's values to the shared library by reading them from the activity's resources.
 * These are the version integer, the configuration and fallback APK URLs, the user messages, and
 * the arrays of deep-link patterns and external-link prefixes. Each getter reads its resource
 * again on every call.
 */
package io.nordanex

import toto.lib.common.ResourceProvider

class Vb88ResourceProvider(private val mainActivity: MainActivity) : ResourceProvider {

    override fun getApkVersion(): Int {
        return mainActivity.resources.getInteger(R.integer.version)
    }

    override fun getUrlConfigurationUrl(): String {
        return mainActivity.getString(R.string.url_configuration_url)
    }

    override fun getDefaultApkUrl(): String {
        return mainActivity.getString(R.string.default_apk_url)
    }

    override fun getAppToOldString(vararg formatArgs: Any): String {
        return mainActivity.getString(R.string.toast_version_app_too_old)
    }

    /**
     * Spreads formatArgs into getString so they fill the no_network string's placeholders.
     */
    override fun getNoNetworkString(vararg formatArgs: Any): String {
        return mainActivity.getString(R.string.no_network, *formatArgs)
    }

    override fun getDeeplinkPatterns(): Array<String> {
        return mainActivity.resources.getStringArray(R.array.deep_link_patterns)
    }

    override fun getExternalLinkPrefixes(): Array<String> {
        return mainActivity.resources.getStringArray(R.array.external_link_prefixes)
    }

}
