/*
 * Decodes barcodes from a single image whose URI arrives in the "uri" string extra, using an ML
 * Kit barcode client. The first code with a non-empty display value is forwarded to
 * ResultActivity. This screen then finishes in every outcome: after forwarding, after the
 * not-found toast, or on a scan failure.
 */
package com.syvivex.scanner

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.syvivex.scanner.utils.ImageScan
import com.syvivex.scanner.utils.ResultActivity

class LoadingActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)

        val scanner = BarcodeScanning.getClient()
        ImageScan(this)
        val image =
            InputImage.fromFilePath(this, Uri.parse(intent.getStringExtra("uri")))
        // The listeners run asynchronously after onCreate returns; the complete listener closes
        // the scanner after success and failure alike.
        scanner.process(image)
            .addOnSuccessListener { it ->
                Log.d("jopa", "$it")
                // With no barcode that has a value, the user gets a toast and this screen closes.
                if(it.all { barcode -> barcode.displayValue.toString() == "" }) {
                    Toast.makeText(this, R.string.QRNotFound,Toast.LENGTH_SHORT ).show()
                    finish()
                }
                else
                for (barcode in it) {
                    if(barcode.displayValue.toString() != "") {
                        Log.d("jopa", barcode.valueType.toString())

                        // This local intent shadows the activity's own intent property inside the
                        // loop.
                        val intent = Intent(this, ResultActivity::class.java)
                        // ResultActivity receives rawValue under "result" and the Int value type
                        // under "type", while the emptiness test above checks displayValue.
                        intent.putExtra("result", barcode.rawValue)
                        intent.putExtra("type", barcode.valueType)
                        startActivity(intent)
                        finish()
                        // Only the first code with a value is shown.
                        break
                    }
                }
            }.addOnFailureListener {
                Log.d("jopa", "scan error")
                finish()
            }.addOnCompleteListener { scanner.close() }
    }
}
