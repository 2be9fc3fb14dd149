/*
 * Keeps one AppStorageData as JSON in a file under the app's files directory, through a
 * process-wide instance. init must run before instance is used, or instance throws. Later init
 * calls are ignored, so the first filename stays. read reloads data from disk, and write merges
 * new data over it before saving.
 */
package toto.lib.common

import android.content.Context
import com.google.gson.Gson
import java.io.File

class AppStorage private constructor(context: Context, private val filename: String) {
    companion object {
        private var storage: AppStorage? = null

        val instance: AppStorage
            get() = storage ?: throw IllegalStateException("AppStorage is not initialized")

        fun init(context: Context, filename: String = "app-storage") {
            if (storage == null) {
                val appContext = context.applicationContext
                storage = AppStorage(appContext, filename)
            }
        }
    }

    private val appContext: Context = context.applicationContext

    var data: AppStorageData? = null

    /**
     * Returns null and leaves data unchanged when the file is missing or fails to parse.
     */
    fun read(): AppStorageData? {
        return try {
            val json = File(appContext.filesDir, filename).readText()
            data = Gson().fromJson(json, AppStorageData::class.java)
            data
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun write(data: AppStorageData) {
        try {
            this.data = data.mergeWith(this.data);
            val json = Gson().toJson(this.data)
            File(appContext.filesDir, filename).writeText(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
