/*
 * Turns typed text into a QR image, shows it, saves a copy and records that copy in history. A
 * click writes the text to the shared view model's string, whose observer calls generateCode. That
 * method runs one generator for the displayed bitmap, which goes to output, and a second one whose
 * bitmap SaveImage writes; SaveImage's result lands in savedImage. The savedImage observer inserts
 * a HistoryItem once per click, guarded by isSaved and the storage permission.
 */
package com.syvivex.scanner.ui.generateqr

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.syvivex.scanner.R
import com.syvivex.scanner.data.models.HistoryItem
import com.syvivex.scanner.utils.CodeGenerator
import com.syvivex.scanner.utils.SaveImage
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class GenerateQR : Fragment(R.layout.fragment_generate) {

    /**
     * Created in onActivityCreated before the click listener is attached, so onClick always finds
     * it initialized.
     */
    lateinit var mInterstitialAd: InterstitialAd
    // Shared with the rest of the navigation graph
    val generateQRViewModel: GenerateQRViewModel by navGraphViewModels(R.id.mobile_navigation)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val adRequest = AdRequest.Builder().build()

        requireView().findViewById<AdView>(R.id.adView).loadAd(adRequest)

        // The view may already be destroyed when an ad loads, hence the safe calls.
        requireView().findViewById<AdView>(R.id.adView).adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                view?.findViewById<AdView>(R.id.adView)?.visibility = View.VISIBLE
            }
        }
        mInterstitialAd = InterstitialAd(requireContext())
        mInterstitialAd.adUnitId = getString(R.string.admob_inter_id)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        // Restores the last text, since the view model outlives this view; before any click the
        // value is null and the field stays empty.
        requireView().findViewById<EditText>(R.id.input).setText(generateQRViewModel.string.value)

        // A null bitmap from the display generator clears the image.
        generateQRViewModel.output.observe(viewLifecycleOwner, object : Observer<Bitmap> {
            override fun onChanged(t: Bitmap?) {
                requireView().findViewById<ImageView>(R.id.qr).setImageBitmap(t)
            }
        })

        // LiveData replays the last path to a recreated view; isSaved stops that replay from
        // inserting a second row.
        generateQRViewModel.savedImage.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String) {
                val currentDate: Date = Calendar.getInstance().time
                // For day 5 of month 3 this gives 05.03 followed by the four-digit year.
                val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                val date: String = dateFormat.format(currentDate)
                // Reads the text current at this moment, not necessarily the text that started
                // this save.
                val inputString = generateQRViewModel.string.value.toString()
                val historyItem = HistoryItem(t, inputString, date)
                Log.d("jopa", generateQRViewModel.isSaved.toString())
                if (!generateQRViewModel.isSaved) {
                    // Without write permission the row is skipped and isSaved stays false, so a
                    // later save result can still be recorded.
                    if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        Log.d("jopa", "permission grantex to sabe")
                        generateQRViewModel.insert(historyItem)
                        generateQRViewModel.isSaved = true
                    }

                }
            }
        })

        // Every change, including the replayed value when the view is recreated, regenerates both
        // bitmaps and writes a new file.
        generateQRViewModel.string.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String) {
                generateCode(t)
            }
        })

        requireView().findViewById<ImageView>(R.id.generateButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Only an exactly empty field is rejected; whitespace-only text is generated.
                    if (requireView().findViewById<EditText>(R.id.input).text.toString() != "") {
                        generateQRViewModel.string.value =
                            requireView().findViewById<EditText>(R.id.input).text.toString()
                        // Arms the history insert for the save this click starts.
                        generateQRViewModel.isSaved = false
                        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                        // The ad is shown only once it has loaded; otherwise the click proceeds
                        // without one.
                        if (mInterstitialAd.isLoaded) {
                            mInterstitialAd.show()
                        }
                    } else {
                        Toast.makeText(
                            requireContext(),
                            R.string.generate_enter_text,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })

        // Requests both storage permissions under code 1 when writing isn't granted; the
        // savedImage observer checks the grant again at each save.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                1
            )
            Log.d("jopa", "no")
        }

    }

    /**
     * Two independent generations of the same input: the first feeds the display and hides the
     * progress bar, the second runs in save mode and feeds saveAndShare.
     */
    private fun generateCode(input: String) {
        val codeGeneratorForOutput = CodeGenerator()
        codeGeneratorForOutput.generateQRFor(input)
        codeGeneratorForOutput.setResultListener(object : CodeGenerator.ResultListener {
            override fun onResult(result: Bitmap?) {
                generateQRViewModel.output.value = result
                // The progress bar shown on click is hidden once the display image arrives, if
                // the view still stands.
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
            }
        })
        codeGeneratorForOutput.execute()

        val codeGeneratorForSave = CodeGenerator()
        codeGeneratorForSave.generateQRFor(input)
        codeGeneratorForSave.toSave()
        codeGeneratorForSave.setResultListener(object : CodeGenerator.ResultListener {
            override fun onResult(result: Bitmap?) {
                // A null bitmap ends the chain with no file and no history row.
                result?.let { saveAndShare(generateQRViewModel.string.value.toString(), it) }
            }
        })
        codeGeneratorForSave.execute()
    }

    private fun saveAndShare(inputString: String, bitmap: Bitmap) {

        val saveImage = SaveImage(inputString, bitmap)
        saveImage.setSaveListener(object : SaveImage.SaveListener {
            override fun onSaved(result: String?) {
                generateQRViewModel.savedImage.value = result
            }
        })
        saveImage.execute()
    }
}
