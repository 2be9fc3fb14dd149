/*
 * A candidate access link with an optional health-check URL.
 */
package toto.lib.common

class ApkLinkConfiguration(
    var link: String? = null,
    var healthCheckUrl: String? = null
)
