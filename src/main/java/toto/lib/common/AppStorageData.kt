package toto.lib.common

data class AppStorageData(
    var lastAccessLink: ApkLinkConfiguration? = null
) {
    /**
     * A non-null link in this (the newer data) wins; other's is kept only when this has none.
     */
    fun mergeWith(other: AppStorageData?): AppStorageData {
        if (other == null) {
            return this;
        }
        return AppStorageData(this.lastAccessLink ?: other.lastAccessLink);
    }
}
