/*
 * Supplies the strings, URLs, link patterns and version number read by Bootstrap, NetworkUtil and
 * the configuration code.
 */
package toto.lib.common

interface ResourceProvider {
    fun getNoNetworkString(vararg formatArgs: Any): String
    fun getAppToOldString(vararg formatArgs: Any): String
    fun getUrlConfigurationUrl(): String
    fun getDefaultApkUrl(): String
    fun getExternalLinkPrefixes(): Array<String>
    fun getApkVersion(): Int
    fun getDeeplinkPatterns(): Array<String>
}
