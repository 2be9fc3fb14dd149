/*
 * Remote APK settings parsed from JSON; any field may be null.
 */
package toto.lib.common

class ApkConfiguration(
    var apkUrl: String? = null,
    var apkMinVersion: Int? = null,
    var links: Array<ApkLinkConfiguration>? = null,
    var downloadSiteUrl: String? = null,
)
