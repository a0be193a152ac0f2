/*
 * Turns one scanned ML Kit barcode record into a user action and into display resources.
 * startIntent parses the item's extra field as JSON, then branches on its value type. Most
 * branches build an Intent from that JSON or from the item's title, add FLAG_ACTIVITY_NEW_TASK,
 * and start it only when some installed activity resolves it. Wi-Fi first tries a network
 * suggestion and otherwise copies the password and opens Wi-Fi settings. The three Int properties
 * map the same nine types to string and drawable resource ids, with a fallback for any other type.
 */
package com.syvivex.scanner

import android.app.SearchManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.provider.Settings
import android.widget.Toast
import com.google.mlkit.vision.barcode.Barcode
import com.syvivex.scanner.data.models.ScannedItem
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar

/**
 * The context need not be an Activity, which is why every started intent carries
 * FLAG_ACTIVITY_NEW_TASK; starting an activity from a non-Activity context without that flag
 * throws.
 */
class CodeType(
    val scannedItem: ScannedItem,
    val context: Context

) {


    // String Types: 1-CONTACT_INFO, 6-SMS, 9-WIFI, 11-CAL_EVENT
    fun startIntent() {
        // The JSON is parsed before branching, so extra must be valid JSON even for types that
        // read only title (email, text, phone, URL, geo), or org.json throws JSONException;
        // getString and getInt also throw for any missing key used below. A type outside the
        // listed cases falls through the when and nothing happens.
        val data = JSONObject(scannedItem.extra)
        when (scannedItem.type) {
            Barcode.TYPE_CONTACT_INFO -> {
                // Opens the contacts app's insert screen prefilled; name, phone and email are
                // required keys, while company is added only when present.
                val intent = Intent(Intent.ACTION_INSERT).apply {
                    type = ContactsContract.Contacts.CONTENT_TYPE
                    putExtra(ContactsContract.Intents.Insert.NAME, data.getString("name"))
                    putExtra(ContactsContract.Intents.Insert.PHONE, data.getString("phone"))
                    if(data.has("company"))
                    putExtra(ContactsContract.Intents.Insert.COMPANY, data.getString("company"))
                    putExtra(ContactsContract.Intents.Insert.EMAIL, data.getString("email"))
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // resolveActivity returns null when no installed app handles the intent, and the
                // branch then does nothing instead of throwing ActivityNotFoundException; each
                // started intent below uses the same guard.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
            Barcode.TYPE_EMAIL -> {
                // The title is used as the data URI as it is, with no scheme added, whereas the
                // SMS branch builds its URI from the JSON number.
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(scannedItem.title))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
            Barcode.TYPE_SMS -> {
                // For example, number 12345 becomes smsto:12345, and the message travels in the
                // sms_body extra.
                val intent = Intent(Intent.ACTION_SENDTO,  Uri.parse("smsto:${data.getString("number")}")).apply {
                    putExtra("sms_body", data.getString("message"))
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
            Barcode.TYPE_TEXT -> {
                // Plain text is handed to a web search, with the title as the query.
                val intent = Intent(Intent.ACTION_WEB_SEARCH).apply {
                    putExtra(SearchManager.QUERY, scannedItem.title)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }

            }
            Barcode.TYPE_PHONE -> {
                // ACTION_DIAL only opens the dialer with the number filled in; the call is not
                // placed, so no call permission is needed.
                val intent = Intent(Intent.ACTION_DIAL,  Uri.parse(scannedItem.title))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
            Barcode.TYPE_URL -> {
                val intent = Intent(Intent.ACTION_VIEW,  Uri.parse(scannedItem.title))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
            Barcode.TYPE_WIFI -> {
                // WifiNetworkSuggestion exists only from API 29 (Q). Older devices, WEP networks
                // and passphrases the builder refuses (not ASCII) go straight to the
                // copy-password fallback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && data.getInt("type") != Barcode.WiFi.TYPE_WEP
                    && Charsets.US_ASCII.newEncoder().canEncode(data.getString("password"))) {
                    // An open network's empty passphrase makes an open suggestion.
                    val suggestion = WifiNetworkSuggestion.Builder()
                        .setSsid(data.getString("ssid"))
                        .setWpa2Passphrase(data.getString("password"))
                        .build()

                    // addNetworkSuggestions takes a list, so the single suggestion is wrapped in
                    // one.
                    val suggestionsList = ArrayList<WifiNetworkSuggestion>()
                    suggestionsList.add(suggestion)

                    val wifiManager =
                        context.applicationContext.getSystemService(
                            Context.WIFI_SERVICE
                        ) as WifiManager
                    val status = wifiManager.addNetworkSuggestions(suggestionsList)
                    // Any status other than success, such as a duplicate or disallowed suggestion,
                    // takes the same copy-password path as the outer else branch.
                    if(status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                        Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show()
                    }else {
                        val clipboard =
                            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("result", data.getString("password"))
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(context, R.string.copy_password, Toast.LENGTH_SHORT).show()

                        // Settings opens so the user can join the network by hand and paste the
                        // copied password.
                        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        if (intent.resolveActivity(context.packageManager) != null) {
                            context.startActivity(intent)
                        }
                    }
                } else {
                    val clipboard =
                        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("result", data.getString("password"))
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(context, R.string.copy_password, Toast.LENGTH_SHORT).show()

                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (intent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(intent)
                    }
                }
            }
            Barcode.TYPE_GEO -> {
                // This is the same ACTION_VIEW path as the URL branch; which app opens depends on
                // the scheme of the title.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scannedItem.title))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
            Barcode.TYPE_CALENDAR_EVENT -> {
                // ACTION_INSERT on the events URI opens the calendar app's new-event screen with
                // these fields filled in; title, description and location are required keys.
                val intent = Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE, data.getString("title"))
                    .putExtra(CalendarContract.Events.DESCRIPTION, data.getString("description"))
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, data.getString("location"))

                val beginTime: Calendar = Calendar.getInstance()
                // The stored months run from 1 to 12 and Calendar.set takes a 0-based month, so
                // one is taken off: start_month 6 means June. Milliseconds
                // are not reset and keep the value of the current instant from getInstance().
                beginTime.set(data.getInt("start_year"),data.getInt("start_month") - 1,data.getInt("start_day"),data.getInt("start_hours"),data.getInt("start_minutes"),data.getInt("start_seconds"))
                val endTime: Calendar = Calendar.getInstance()
                // The end time is built the same way from the end_ keys, with the month also
                // shifted down by one.
                endTime.set(data.getInt("end_year"),data.getInt("end_month") - 1,data.getInt("end_day"),data.getInt("end_hours"),data.getInt("end_minutes"),data.getInt("end_seconds"))
                // Calendar.getInstance uses the device's default time zone, so the scanned fields
                // are read as local time before being converted to epoch milliseconds.
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,beginTime.timeInMillis)
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,endTime.timeInMillis)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Recomputed from scannedItem.type on every read. For example, TYPE_PHONE gives R.string.call
     * here, R.string.type_call in typeString and R.drawable.ic_call in drawable. These are the
     * same nine types startIntent acts on, and any other type gets the unknown resource.
     */
    val titleString : Int
        get() = when(scannedItem.type) {
            Barcode.TYPE_TEXT -> R.string.text
            Barcode.TYPE_URL -> R.string.url
            Barcode.TYPE_WIFI -> R.string.wifi
            Barcode.TYPE_PHONE -> R.string.call
            Barcode.TYPE_CONTACT_INFO -> R.string.contact
            Barcode.TYPE_SMS -> R.string.sms
            Barcode.TYPE_CALENDAR_EVENT -> R.string.calendar
            Barcode.TYPE_EMAIL -> R.string.email
            Barcode.TYPE_GEO -> R.string.geo
            else -> R.string.unknown
        }

    /**
     * A second string set for the same types, paired one to one with titleString.
     */
    val typeString : Int
        get() = when(scannedItem.type) {
            Barcode.TYPE_TEXT -> R.string.type_text
            Barcode.TYPE_URL -> R.string.type_url
            Barcode.TYPE_WIFI -> R.string.type_wifi
            Barcode.TYPE_PHONE -> R.string.type_call
            Barcode.TYPE_CONTACT_INFO -> R.string.type_contact
            Barcode.TYPE_SMS -> R.string.type_sms
            Barcode.TYPE_CALENDAR_EVENT -> R.string.type_calendar
            Barcode.TYPE_EMAIL -> R.string.type_email
            Barcode.TYPE_GEO -> R.string.type_geo
            else -> R.string.type_unknown
        }

    /**
     * Icon for the type, with ic_unknown for anything else.
     */
    val drawable : Int
        get() = when(scannedItem.type) {
            Barcode.TYPE_TEXT -> R.drawable.ic_search
            Barcode.TYPE_URL -> R.drawable.ic_web
            Barcode.TYPE_WIFI -> R.drawable.ic_wifi
            Barcode.TYPE_PHONE -> R.drawable.ic_call
            Barcode.TYPE_CONTACT_INFO -> R.drawable.ic_account
            Barcode.TYPE_SMS -> R.drawable.ic_sms
            Barcode.TYPE_CALENDAR_EVENT -> R.drawable.ic_calendar
            Barcode.TYPE_EMAIL -> R.drawable.ic_email
            Barcode.TYPE_GEO -> R.drawable.ic_geo
            else -> R.drawable.ic_unknown
        }

}
