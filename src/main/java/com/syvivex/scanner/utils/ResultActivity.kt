/*
 * Shows the decoded result of a scan and acts on it. The "result" string extra is turned into a
 * code bitmap by CodeGenerator, and ML Kit barcode scanning reads that bitmap back to get a typed
 * Barcode. From the Barcode the activity formats readable text, builds a JSON payload, stores a
 * ScannedItem in the history database and sets up the copy and web buttons through CodeType.
 * resultBitmap is the state shared between steps: it is set only once the bitmap arrives, and the
 * share-image and save buttons and the permission callback all read it. Permission request codes 1
 * and 2 tie those two buttons to the matching branches of onRequestPermissionsResult.
 */
package com.syvivex.scanner.utils

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.syvivex.scanner.CodeType
import com.syvivex.scanner.R
import com.syvivex.scanner.data.database.HistoryItemRepository
import com.syvivex.scanner.data.database.HistoryItemRoomDatabase
import com.syvivex.scanner.data.models.ScannedItem

import java.io.File

import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * One screen per result string. Every view, listener and asynchronous step is set up in onCreate,
 * and only the permission callback runs outside it. The screen fills in when the asynchronous code
 * generation and barcode scan finish.
 */
class ResultActivity : AppCompatActivity() {

    /**
     * Null until CodeGenerator delivers a non-null bitmap. The share-image and save clicks and the
     * permission callback all check it, so taps made before the bitmap exists do nothing and show
     * no message.
     */
    var resultBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        // The toolbar's navigation icon and the imageView below both call onBackPressed, so either
        // one leaves the screen.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // The activity requires a "result" string extra, and the !! throws if it is missing. Later
        // code reads the extra again from intent instead of reusing this value, and each of those
        // reads makes the same assumption.
        val initialString = intent.getStringExtra("result")!!
        Log.d("jopa",initialString)
        // Read only inside the scan callback, for the "isAutoURLOpen" flag, which defaults to true
        // when it has never been stored.
        val settings = getSharedPreferences("settings", Context.MODE_PRIVATE)


        findViewById<ImageView>(R.id.imageView).setOnClickListener { onBackPressed() }


        // The banner is loaded right away, and its listener makes it visible only in onAdLoaded.
        // If loading fails, the view keeps whatever visibility the layout gives it.
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView)
            .loadAd(adRequest)
        findViewById<AdView>(R.id.adView).adListener = object: AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                findViewById<AdView>(R.id.adView).visibility = View.VISIBLE
            }
        }

        // The interstitial is requested up front but used only by the web button, which shows it
        // only if it has finished loading by the time of the tap.
        val mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.admob_inter_id)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        //save intent
        findViewById<TextView>(R.id.shareTextView).setOnClickListener {
            // Share-image path. With write permission granted the image is saved and shared at
            // once. Otherwise permission is requested with code 1, and onRequestPermissionsResult
            // resumes with saveAndShare if it is granted. The toast appears right away, while the
            // system dialog is still showing.
            if (resultBitmap != null) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    saveAndShare(initialString, resultBitmap!!)
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ),
                        1
                    )
                    Toast.makeText(this, "Permission required", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Save path, like the share path but using request code 2. Granted permission saves the
        // bitmap to the gallery, and the listener shows save_toast once SaveImage reports
        // completion.
        findViewById<TextView>(R.id.saveTextView).setOnClickListener {
            if (resultBitmap != null) {
                if (ContextCompat.checkSelfPermission(
                        this@ResultActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    // withContext and toGallery(true) are used here but not in saveAndShare, so
                    // only this path and the matching branch for code 2 use the gallery form of
                    // SaveImage.
                    SaveImage(initialString, resultBitmap!!)
                        .withContext(this@ResultActivity)
                        .toGallery(true)
                        .apply { setSaveListener {
                            Toast.makeText(
                                applicationContext,
                                R.string.save_toast,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        }
                        .execute()
                } else {
                    ActivityCompat.requestPermissions(
                        this@ResultActivity,
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ),
                        2
                    )
                    Toast.makeText(this@ResultActivity, "Permission required", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }

        // Turns the raw extra into a bitmap and reports it through ResultListener.onResult. Every
        // later step of the screen starts from that callback. Only the success listener of the
        // scan hides progressBar2, so it stays visible if the bitmap is null or the scan fails.
        CodeGenerator()
            .toSave()
            .generateQRFor(intent.getStringExtra("result"))
            .setResultListener(object : CodeGenerator.ResultListener {
                // The bitmap is put into resultImageView even when it is null. Only a non-null
                // bitmap is stored in resultBitmap and scanned.
                override fun onResult(bitmap: Bitmap?) {
                    findViewById<ImageView>(R.id.resultImageView).setImageBitmap(
                        bitmap
                    )
                    if (bitmap != null) {
                        resultBitmap = bitmap
                        // Rotation 0 tells ML Kit to read the bitmap as it is. The client is
                        // closed in addOnCompleteListener, which runs after success and after
                        // failure alike.
                        val scanner = BarcodeScanning.getClient()
                        scanner.process(InputImage.fromBitmap(bitmap, 0))
                            .addOnSuccessListener { barcodes ->
                                Log.d("jopa", barcodes.toString())
                                // An empty list, where ML Kit found no code in the bitmap, goes to
                                // the else branch. That branch shows the raw string and stores it
                                // with type 0 and an empty JSON object.
                                if (barcodes.isNotEmpty()) {
                                    // Every barcode not skipped repeats the whole sequence below.
                                    // With several barcodes, the last one decides the text, button
                                    // listeners, title and icon, and each one inserts its own
                                    // history row.
                                    for (barcode in barcodes) {
                                        // toString on a null displayValue gives the text "null",
                                        // not an empty string. So only barcodes whose display
                                        // value really is empty are skipped.
                                        val displayValue = barcode.displayValue.toString()
                                        if (displayValue == "") continue
                                        // This rawValue is replaced by the when below in every
                                        // branch, including else, which uses displayValue.
                                        findViewById<TextView>(R.id.resultTextView).text =
                                            barcode.rawValue
                                        // The copy button reads resultTextView when it is tapped,
                                        // so it copies the formatted text built below, such as the
                                        // labelled contact lines, not the raw barcode value.
                                        findViewById<ImageView>(R.id.copyButton).setOnClickListener {
                                            val clipboard: ClipboardManager =
                                                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                            val clip: ClipData = ClipData.newPlainText(
                                                "result",
                                                findViewById<TextView>(R.id.resultTextView).text
                                            )
                                            clipboard.setPrimaryClip(clip)
                                            Toast.makeText(
                                                applicationContext,
                                                R.string.copy_toast,
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                        // valueType chooses both the display format and the JSON
                                        // layout below, and it is also stored as the item type in
                                        // ScannedItem.
                                        val valueType = barcode.valueType


                                        // Each known type becomes label-value lines built from
                                        // string resources. A null field reached through ?. is
                                        // appended as the text "null". For TYPE_PHONE with number
                                        // 5551234 the text is the number label, a space, then
                                        // 5551234.
                                        when (valueType) {
                                            // See API reference for complete list of supported types
                                            Barcode.TYPE_CONTACT_INFO ->
                                                findViewById<TextView>(R.id.resultTextView).text =
                                                    StringBuilder().append(getString(R.string.name)).append(" ")
                                                        .append(barcode.contactInfo?.name?.first).append(" ")
                                                        .append(barcode.contactInfo?.name?.middle).append(" ")
                                                        .append(barcode.contactInfo?.name?.last)
                                                        .appendLine()
                                                        .append(getString(R.string.number))
                                                        .append(" ")
                                                        .append(
                                                            if (barcode.contactInfo!!.phones!!.isNotEmpty()) {
                                                                // contactInfo and its phones list are asserted
                                                                // non-null with !!, so a contact barcode without
                                                                // them throws here. Only the first phone and, below,
                                                                // the first email are shown.
                                                                barcode.contactInfo!!.phones.first().number
                                                            } else {
                                                                ""
                                                            }
                                                        )
                                                        .appendLine().append(getString(R.string.email_text)).append(" ")
                                                        .append(
                                                            if (barcode.contactInfo!!.emails!!.isNotEmpty()) {
                                                                // An empty email list gives an empty value after the
                                                                // label, the same as the phone line above.
                                                                barcode.contactInfo!!.emails.first().address
                                                            } else {
                                                                ""
                                                            }
                                                        )
                                                        .appendLine().append(getString(R.string.company)).append(" ")
                                                        .append(
                                                            barcode.contactInfo!!.organization
                                                        )
                                                        .toString()
                                            // Email, phone, SMS, URL, Wi-Fi and geo each format
                                            // only the fields shown here. Other parts of those
                                            // objects, such as the Wi-Fi encryption type, appear
                                            // only in the JSON.
                                            Barcode.TYPE_EMAIL ->
                                                findViewById<TextView>(R.id.resultTextView).text =
                                                    StringBuilder().append(getString(R.string.email)).append(" ")
                                                        .append(barcode.email?.address).appendLine()
                                                        .append(getString(R.string.subject)).append(" ")
                                                        .append(barcode.email?.subject).appendLine()
                                                        .append(getString(R.string.message)).append(" ")
                                                        .append(barcode.email?.body).toString()
                                            Barcode.TYPE_PHONE ->
                                                findViewById<TextView>(R.id.resultTextView).text =
                                                    StringBuilder().append(getString(R.string.number)).append(" ")
                                                        .append(barcode.phone?.number).toString()
                                            Barcode.TYPE_SMS ->
                                                findViewById<TextView>(R.id.resultTextView).text =
                                                    StringBuilder().append(getString(R.string.number)).append(
                                                        " "
                                                    )
                                                        .append(barcode.sms?.phoneNumber).appendLine()
                                                        .append(getString(R.string.message)).append(" ")
                                                        .append(barcode.sms?.message).toString()
                                            Barcode.TYPE_URL ->
                                                findViewById<TextView>(R.id.resultTextView).text =
                                                    StringBuilder().append(getString(R.string.url_text)).append(" ")
                                                        .append(barcode.url?.url).toString()
                                            Barcode.TYPE_WIFI ->
                                                findViewById<TextView>(R.id.resultTextView).text =
                                                    StringBuilder().append(getString(R.string.name)).append(" ")
                                                        .append(barcode.wifi?.ssid).appendLine()
                                                        .append(getString(R.string.password)).append(" ")
                                                        .append(barcode.wifi?.password).toString()
                                            // Latitude and longitude are appended as numbers in
                                            // their default string form, without rounding or
                                            // formatting.
                                            Barcode.TYPE_GEO ->
                                                findViewById<TextView>(R.id.resultTextView).text =
                                                    StringBuilder().append(getString(R.string.latitude)).append(" ")
                                                        .append(barcode.geoPoint?.lat).appendLine()
                                                        .append(getString(R.string.longitude)).append(" ")
                                                        .append(barcode.geoPoint?.lng).toString()
                                            // Time parts are appended as plain numbers with no
                                            // zero padding, so hours 9 and minutes 5 become "9:5".
                                            // Day, month and year follow, separated by dots.
                                            Barcode.TYPE_CALENDAR_EVENT -> {
                                                // Dates shown as "hours:minutes day.month.year"
                                                val startDate = StringBuilder()
                                                    .append(barcode.calendarEvent!!.start?.hours).append(":")
                                                    .append(barcode.calendarEvent!!.start?.minutes).append(" ")
                                                    .append(barcode.calendarEvent!!.start?.day).append(".")
                                                    .append(barcode.calendarEvent!!.start?.month).append(".")
                                                    .append(barcode.calendarEvent!!.start?.year).toString()
                                                // Built exactly like startDate. calendarEvent!!
                                                // throws if the barcode has no calendar event, while
                                                // a missing end only produces "null" parts.
                                                val endDate = StringBuilder()
                                                    .append(barcode.calendarEvent!!.end?.hours).append(":")
                                                    .append(barcode.calendarEvent!!.end?.minutes).append(" ")
                                                    .append(barcode.calendarEvent!!.end?.day).append(".")
                                                    .append(barcode.calendarEvent!!.end?.month).append(".")
                                                    .append(barcode.calendarEvent!!.end?.year).toString()
                                                findViewById<TextView>(R.id.resultTextView).text =
                                                    StringBuilder().append(getString(R.string.title)).append(" ")
                                                        .append(barcode.calendarEvent?.summary).appendLine()
                                                        .append(getString(R.string.location)).append(" ")
                                                        .append(barcode.calendarEvent?.location).appendLine()
                                                        .append(getString(R.string.startdate)).append(" ")
                                                        .append(startDate).appendLine()
                                                        .append(getString(R.string.enddate)).append(" ")
                                                        .append(endDate).appendLine()
                                                        .append(getString(R.string.description)).append(" ")
                                                        .append(barcode.calendarEvent?.description).toString()
                                            }
                                            else -> findViewById<TextView>(R.id.resultTextView).text =
                                                barcode.displayValue
                                        }

                                        // Only contact, SMS, Wi-Fi and calendar barcodes get keys
                                        // here. Every other type, URL included, is stored as "{}".
                                        val jsonObject = JSONObject()
                                        when (valueType) {
                                            // See API reference for complete list of supported types
                                            Barcode.TYPE_CONTACT_INFO -> {
                                                // The name is stored as first, middle and last
                                                // joined by single spaces, with a missing part
                                                // becoming empty. First "Ann", no middle and last
                                                // "Lee" gives "Ann  Lee", with two spaces.
                                                if (barcode.contactInfo!!.name != null) jsonObject.put(
                                                    "name",
                                                    StringBuilder()
                                                        .append(barcode.contactInfo!!.name?.first ?: "")
                                                        .append(" ")
                                                        .append(barcode.contactInfo!!.name?.middle ?: "")
                                                        .append(" ")
                                                        .append(barcode.contactInfo!!.name?.last ?: "")
                                                        .toString()
                                                )
                                                else jsonObject.put("name", "")
                                                // Missing strings are stored as "" so the contact
                                                // keys are always present in the JSON.
                                                jsonObject.put(
                                                    "company",
                                                    barcode.contactInfo!!.organization ?: ""
                                                )
                                                // Only the first email and, below, the first phone
                                                // are kept, matching the displayed text.
                                                if (barcode.contactInfo!!.emails.isNotEmpty()) jsonObject.put(
                                                    "email",
                                                    barcode.contactInfo!!.emails.first().address ?: ""
                                                )
                                                else jsonObject.put("email", "")
                                                if (barcode.contactInfo!!.phones.isNotEmpty()) jsonObject.put(
                                                    "phone",
                                                    barcode.contactInfo!!.phones.first().number ?: ""
                                                )
                                                else jsonObject.put("phone", "")
                                            }
                                            // SMS stores the message and number under "message"
                                            // and "number", using "" for missing values.
                                            Barcode.TYPE_SMS -> {
                                                jsonObject.put(
                                                    "message",
                                                    barcode.sms!!.message ?: ""
                                                )
                                                jsonObject.put(
                                                    "number",
                                                    barcode.sms!!.phoneNumber ?: ""
                                                )
                                            }
                                            Barcode.TYPE_WIFI -> {
                                                // The encryption type is logged and then stored
                                                // under "type" as the integer constant from the
                                                // Wi-Fi object, not as text.
                                                Log.d("jopa", barcode.wifi!!.encryptionType.toString())
                                                jsonObject.put("ssid", barcode.wifi!!.ssid ?: "")
                                                jsonObject.put(
                                                    "password",
                                                    barcode.wifi!!.password ?: ""
                                                )
                                                jsonObject.put("type", barcode.wifi!!.encryptionType)
                                            }
                                            // No fallback is given here, and org.json's put
                                            // removes the key when the value is null. An event
                                            // without a summary therefore has no "title" key,
                                            // while location and description always exist.
                                            Barcode.TYPE_CALENDAR_EVENT -> {
                                                jsonObject.put(
                                                    "title",
                                                    barcode.calendarEvent!!.summary
                                                )
                                                // Start and end fields are written only when that
                                                // date-time exists, so the "start_*" and "end_*"
                                                // groups can be missing. Within a group each part
                                                // falls back to 0.
                                                if (barcode.calendarEvent!!.start != null) {
                                                    jsonObject.put(
                                                        "start_seconds",
                                                        barcode.calendarEvent!!.start?.seconds ?: 0
                                                    )
                                                    jsonObject.put(
                                                        "start_minutes",
                                                        barcode.calendarEvent!!.start?.minutes ?: 0
                                                    )
                                                    jsonObject.put(
                                                        "start_hours",
                                                        barcode.calendarEvent!!.start?.hours ?: 0
                                                    )
                                                    jsonObject.put(
                                                        "start_day",
                                                        barcode.calendarEvent!!.start?.day ?: 0
                                                    )
                                                    jsonObject.put(
                                                        "start_month",
                                                        barcode.calendarEvent!!.start?.month ?: 0
                                                    )
                                                    jsonObject.put(
                                                        "start_year",
                                                        barcode.calendarEvent!!.start?.year ?: 0
                                                    )
                                                }
                                                if (barcode.calendarEvent!!.end != null) {
                                                    jsonObject.put(
                                                        "end_seconds",
                                                        barcode.calendarEvent!!.end?.seconds ?: 0
                                                    )
                                                    jsonObject.put(
                                                        "end_minutes",
                                                        barcode.calendarEvent!!.end?.minutes ?: 0
                                                    )
                                                    jsonObject.put(
                                                        "end_hours",
                                                        barcode.calendarEvent!!.end?.hours ?: 0
                                                    )
                                                    jsonObject.put(
                                                        "end_day",
                                                        barcode.calendarEvent!!.end?.day ?: 0
                                                    )
                                                    jsonObject.put(
                                                        "end_month",
                                                        barcode.calendarEvent!!.end?.month ?: 0
                                                    )
                                                    jsonObject.put(
                                                        "end_year",
                                                        barcode.calendarEvent!!.end?.year ?: 0
                                                    )
                                                }
                                                jsonObject.put(
                                                    "location",
                                                    barcode.calendarEvent!!.location ?: ""
                                                )
                                                jsonObject.put(
                                                    "description",
                                                    barcode.calendarEvent!!.description ?: ""
                                                )
                                            }

                                        }

                                        // The stored item keeps the original extra string, not the
                                        // decoded value, together with the ML Kit type and the
                                        // JSON text built above.
                                        val scannedItem = ScannedItem(
                                            intent.getStringExtra("result")!!,
                                            barcode.valueType,
                                            jsonObject.toString()
                                        )

                                        // CodeType gives the title text, the web button icon and
                                        // the action that startIntent launches for this item.
                                        val codeType = CodeType(scannedItem, applicationContext)

                                        // A URL barcode launches its action at once unless the
                                        // setting has been turned off. This happens before the web
                                        // button is wired and before the history insert is
                                        // started.
                                        if (settings.getBoolean(
                                                "isAutoURLOpen",
                                                true
                                            ) && barcode.valueType == Barcode.TYPE_URL
                                        ) codeType.startIntent()

                                        // When the interstitial is ready it is shown first, and
                                        // the action runs only in onAdClosed. The listener is
                                        // attached after show is called. If no ad is ready, the
                                        // action runs straight away.
                                        findViewById<ImageView>(R.id.webButton).setOnClickListener {
                                            if (mInterstitialAd.isLoaded) {
                                                mInterstitialAd.show()
                                                mInterstitialAd.adListener = object :
                                                    AdListener() {
                                                    override fun onAdClosed() {
                                                        super.onAdClosed()
                                                        codeType.startIntent()
                                                    }
                                                }
                                            } else {
                                                codeType.startIntent()
                                            }
                                        }

                                        // Sets the title and icon of the action area for this
                                        // barcode's CodeType. The fallback branch below does the
                                        // same for the type-0 item.
                                        findViewById<TextView>(R.id.textView8).setText(
                                            codeType.titleString)

                                        findViewById<ImageView>(R.id.webButton).setImageResource(
                                            codeType.drawable
                                        )

                                        // A repository over the Room DAO is created for each
                                        // barcode handled. The database comes from getDatabase
                                        // with the application context.
                                        val repository =
                                            HistoryItemRepository(
                                                HistoryItemRoomDatabase.getDatabase(applicationContext).historyItemDao()
                                            )

                                        // The insert runs in lifecycleScope, so it is cancelled if
                                        // the activity is destroyed before it finishes.
                                        lifecycleScope.launch {
                                            repository.insertScannedItem(scannedItem)
                                        }
                                        // The safe call lets layouts without progressBar2 work.
                                        // The spinner is hidden only after a barcode has been
                                        // handled.
                                        findViewById<ProgressBar>(R.id.progressBar2)?.visibility =
                                            View.GONE
                                    }
                                } else {
                                    // No code was found in the bitmap, so the raw extra is shown
                                    // as it is. The copy and web buttons get no listeners on this
                                    // path.
                                    findViewById<TextView>(R.id.resultTextView).text =
                                        intent.getStringExtra("result")!!
                                    // Type 0 and an empty JSON object mark an item that was stored
                                    // without any decoded fields.
                                    val scannedItem = ScannedItem(
                                        intent.getStringExtra("result")!!,
                                        0,
                                        "{}"
                                    )

                                    val codeType = CodeType(scannedItem, applicationContext)

                                    val repository =
                                        HistoryItemRepository(
                                            HistoryItemRoomDatabase.getDatabase(applicationContext).historyItemDao()
                                        )

                                    lifecycleScope.launch {
                                        repository.insertScannedItem(scannedItem)
                                    }

                                    findViewById<TextView>(R.id.textView8).setText(codeType.titleString)

                                    findViewById<ImageView>(R.id.webButton).setImageResource(
                                        codeType.drawable
                                    )
                                    findViewById<ProgressBar>(R.id.progressBar2)?.visibility =
                                        View.GONE
                                }
                            }
                            .addOnFailureListener { Log.d("jopa", "scan error") }
                            .addOnCompleteListener { scanner.close() }

                    }
                }

            })
            .execute()



        // Shares the raw "result" text, not the image, through the system chooser. It works before
        // the bitmap is ready and needs no permission.
        findViewById<ImageView>(R.id.shareButton).setOnClickListener {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("result"))
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent, null)
            startActivity(shareIntent)
        }
    }

    /**
     * Saves the bitmap with SaveImage and, in its listener, shares the saved file as an image. The
     * listener receives the saved file's path and is called once the save has finished.
     */
    private fun saveAndShare(string: String, bitmap: Bitmap) {
        val saveImage = SaveImage(string, bitmap)
        saveImage.setSaveListener { fileName ->
            val share = Intent(Intent.ACTION_SEND)
            // FLAG_ACTIVITY_NEW_DOCUMENT opens the share target as a separate document task in
            // recents.
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            val file = File(fileName)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) share.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                    this@ResultActivity.applicationContext,
                    "com.syvivex.scanner.provider",
                    file
                )
            ) else share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
            // A wildcard image MIME type lets any app that accepts images appear in the chooser,
            // whatever format SaveImage wrote.
            share.type = "image/*"
            // Any failure to start the chooser, for example no matching activity, is only logged.
            // The user gets no message.
            try {
                startActivity(
                    Intent.createChooser(
                        share,
                        resources.getString(R.string.history_share)
                    )
                )
            } catch (e: Exception) {
                Log.d("jopa", e.message.toString())
                e.printStackTrace()
            }
        }
        // Nothing is shared unless the save reaches its listener, because the share intent is
        // built only there.
        saveImage.execute()
    }

    /**
     * Finishes the share or save that was interrupted by the permission request, using the request
     * code chosen at the click. Other codes fall through the when and are ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // grantResults[0] belongs to WRITE_EXTERNAL_STORAGE, the first permission in both
        // requests, so the read permission's result is not checked.
        when (requestCode) {
            // If the request is cancelled the result arrays are empty, and the isNotEmpty check
            // sends that case to the toast instead of indexing element 0.
            1 -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED)
                ) {
                    // resultBitmap is checked again because this callback can arrive at a
                    // different time from the original tap. The string is read from the intent
                    // again, so a missing extra throws here just as in onCreate.
                    if (resultBitmap != null) {
                        val initialString = intent.getStringExtra("result")!!
                        saveAndShare(initialString, resultBitmap!!)
                    }
                } else {
                    Toast.makeText(this, "Permission required", Toast.LENGTH_SHORT).show()
                }
                return
            }
            // Mirrors the save button's gallery save, including the save_toast listener, after
            // permission is granted.
            2 -> {
                if ((grantResults.isNotEmpty() &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED)
                ) {
                    if (resultBitmap != null) {
                        val initialString = intent.getStringExtra("result")!!
                        SaveImage(initialString, resultBitmap!!)
                            .withContext(this)
                            .toGallery(true)
                            .apply { setSaveListener {
                                Toast.makeText(
                                    applicationContext,
                                    R.string.save_toast,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            }
                            .execute()
                    }
                } else {
                    Toast.makeText(this, "Permission required", Toast.LENGTH_SHORT).show()
                }
                return
            }
        }
    }
}
