/*
 * Lets a WebView page pick an image. The chrome client first asks for the read permission that
 * fits the running Android version, and only when none is missing does it store the page's
 * callback in the file-level filePathCallback and start the system content picker. The launcher
 * from registerForActivityResult hands the chosen URI, or null on cancel, back to that callback
 * and then clears it, so registerForActivityResult has to run before any chooser opens.
 */
package toto.lib.common

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Shared by the chooser and the launcher callback; it holds at most one pending page request.
 */
var filePathCallback: ValueCallback<Array<Uri>>? = null
var filePickerLauncher: ActivityResultLauncher<Intent>? = null

private fun requestMediaPermissions(mainActivity: AppCompatActivity): Boolean {
    val missingPermissions = ArrayList<String>()

    if (ContextCompat.checkSelfPermission(
            mainActivity,
            Manifest.permission.READ_MEDIA_IMAGES
        ) != PackageManager.PERMISSION_GRANTED
    ) {
        missingPermissions.add(Manifest.permission.READ_MEDIA_IMAGES)
    }

    if (missingPermissions.isNotEmpty()) {
        // The grant is not awaited; true is returned at once, and the same request code 1 is used
        // in both permission paths.
        ActivityCompat.requestPermissions(
            mainActivity,
            missingPermissions.toTypedArray(),
            1
        )
        return true
    }

    return false
}

private fun requestExternalStoragePermission(mainActivity: AppCompatActivity): Boolean {
    if (ContextCompat.checkSelfPermission(
            mainActivity,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
    ) {
        ActivityCompat.requestPermissions(
            mainActivity,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            1
        )
        return true
    }
    return false
}

fun requestMediaAccess(mainActivity: AppCompatActivity): Boolean {
    // Requests the missing media permission and returns true; returns false when nothing had to be requested.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        requestMediaPermissions(mainActivity)
    } else {
        requestExternalStoragePermission(mainActivity)
    }
}

fun registerForActivityResult(mainActivity: AppCompatActivity) {
    filePickerLauncher = mainActivity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val uri = result.data?.data
        // Only the single data URI is forwarded, and a cancel or empty result sends null. Clearing
        // the callback afterwards stops a later result from reaching a stale one.
        if (result.resultCode == Activity.RESULT_OK && uri != null) {
            filePathCallback?.onReceiveValue(arrayOf(uri))
            filePathCallback = null
        } else {
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        }
    }
}

fun registerFilePathCallback(callback: ValueCallback<Array<Uri>>?) {
    filePathCallback = callback
}

fun initWebChromeClient(
    mainActivity: AppCompatActivity
): WebChromeClient {
    return object : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallbackInternal: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // When a permission was just requested, the callback is not kept and false is
            // returned, so the user must open the chooser again after granting.
            if (requestMediaAccess(mainActivity)) return false

            registerFilePathCallback(filePathCallbackInternal)

            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "image/*"
            }

            filePickerLauncher?.launch(intent)
            // True tells the WebView the stored callback will be answered from the launcher
            // result.
            return true
        }
    }
}
