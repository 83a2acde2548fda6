// Stand-in for com.notbytes.barcode_reader.BarcodeReaderActivity (the barcode-reader library's camera
// scanner). No camera is here: if it is ever started for real it shows nothing and finishes with
// RESULT_CANCELED. The host (a test) returns the scan result instead: RESULT_OK with a
// com.google.android.gms.vision.barcode.Barcode under KEY_CAPTURED_BARCODE.
package com.notbytes.barcode_reader

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class BarcodeReaderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        const val KEY_CAPTURED_BARCODE = "key_captured_barcode"
        private const val KEY_AUTO_FOCUS = "key_auto_focus"
        private const val KEY_USE_FLASH = "key_use_flash"

        @JvmStatic
        fun getLaunchIntent(context: Context, autoFocus: Boolean, useFlash: Boolean): Intent =
            Intent(context, BarcodeReaderActivity::class.java)
                .putExtra(KEY_AUTO_FOCUS, autoFocus)
                .putExtra(KEY_USE_FLASH, useFlash)
    }
}
