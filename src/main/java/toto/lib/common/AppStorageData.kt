package toto.lib.common

data class AppStorageData(
    var lastAccessLink: ApkLinkConfiguration? = null
) {
    /**
     * A non-null link in other wins; this one is kept only when other has none.
     */
    fun mergeWith(other: AppStorageData?): AppStorageData {
        if (other == null) {
            return this;
        }
        return AppStorageData(other.lastAccessLink ?: this.lastAccessLink);
    }
}
