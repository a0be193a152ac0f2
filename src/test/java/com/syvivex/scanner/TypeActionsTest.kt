/*
 * Checks what ResultActivity's open button starts for each kind of scanned text. openButton makes
 * the expected intent resolvable and builds ResultActivity with the text in its "result" extra. It
 * then waits for the progress bar to be gone, taps the web button and returns the next started
 * intent. The first test covers links, phone, mail, map, SMS, search, MECARD contacts, calendar
 * events and a WPA network added as a suggestion. The others check that WEP, a non-ASCII
 * passphrase or a refused suggestion instead copy the password and open the Wi-Fi settings.
 */
package com.syvivex.scanner

import android.app.SearchManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.syvivex.scanner.utils.ResultActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class TypeActionsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        freshStorage()
        // commit writes at once, so the value is stored before any ResultActivity in these tests
        // reads it.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("isAutoURLOpen", false).commit()
    }

    /** Opens the result screen for [text], taps its open button and gives the intent it started. */
    private fun openButton(text: String, handled: Intent): Intent? {
        // Makes the handled intent resolve to an activity, since the shadow package manager
        // resolves none by default; the package and class names are only labels.
        shadowOf(app.packageManager).addResolveInfoForIntent(handled,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "handler"; name = "Handler" } })
        val result = Robolectric.buildActivity(
            ResultActivity::class.java, Intent(app, ResultActivity::class.java).putExtra("result", text)
        ).setup().get()
        waitUntil { result.findViewById<ProgressBar>(R.id.progressBar2).visibility == View.GONE }
        result.findViewById<ImageView>(R.id.webButton).performClick()
        // Started intents are read from the application's shadow; null means nothing was started,
        // and the callers then fail on !!.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun openButtonStartsTheActionOfEachType() {
        for ((text, handled) in listOf(
            "https://example.com/x" to Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/x")),
            "tel:+15551234" to Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15551234")),
            "mailto:ann@example.com" to Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:ann@example.com")),
            "geo:48.85,2.35" to Intent(Intent.ACTION_VIEW, Uri.parse("geo:48.85,2.35")),
        )) {
            val started = openButton(text, handled)!!
            assertEquals(handled.action, started.action)
            assertEquals(handled.data, started.data)
        }

        // The text after the number goes to sms_body, while the handled URI holds only smsto and
        // the number.
        val sms = openButton("smsto:+15551234:hello", Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+15551234")))!!
        assertEquals("hello", sms.getStringExtra("sms_body"))

        // Text in no known format goes to a web search with the whole text as the query.
        val search = openButton("just some words", Intent(Intent.ACTION_WEB_SEARCH))!!
        assertEquals("just some words", search.getStringExtra(SearchManager.QUERY))

        val contact = openButton("MECARD:N:Doe,John;TEL:+15551234;EMAIL:john@example.com;;",
            Intent(Intent.ACTION_INSERT).setType(ContactsContract.Contacts.CONTENT_TYPE))!!
        assertEquals("+15551234", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE))
        assertEquals("john@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL))
        // Only the first word of the name is checked, so any order of the other parts passes.
        assertEquals("John", contact.getStringExtra(ContactsContract.Intents.Insert.NAME)!!.split(" ").first())

        val event = openButton(
            "BEGIN:VEVENT\r\nSUMMARY:Meeting\r\nDTSTART:20260615T100000\r\nDTEND:20260615T113000\r\n" +
                "LOCATION:Room 1\r\nDESCRIPTION:Plans\r\nEND:VEVENT",
            Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI))!!
        assertEquals("Meeting", event.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals("Room 1", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        // Read back in the default time zone, DTSTART 20260615T100000 gives 2026, Calendar.JUNE
        // (5, since Calendar counts months from 0), 15, 10 and 0.
        val begin = Calendar.getInstance().apply { timeInMillis = event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) }
        assertEquals(listOf(2026, Calendar.JUNE, 15, 10, 0), listOf(begin.get(Calendar.YEAR), begin.get(Calendar.MONTH),
            begin.get(Calendar.DAY_OF_MONTH), begin.get(Calendar.HOUR_OF_DAY), begin.get(Calendar.MINUTE)))
        val end = Calendar.getInstance().apply { timeInMillis = event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) }
        assertEquals(listOf(Calendar.JUNE, 11, 30), listOf(end.get(Calendar.MONTH), end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE)))

        // The intent is not checked here; a WPA network that is added shows up in the
        // WifiManager's suggestions and in the success toast.
        openButton("WIFI:S:home;T:WPA;P:secret;;", Intent(Settings.ACTION_WIFI_SETTINGS))
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        assertEquals("home", wifi.networkSuggestions.single().ssid)
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wepNetworkOrANonAsciiPassphraseCopiesThePasswordAndOpensWifiSettings() {
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // WEP and the passphrase pässwort, which holds a non-ASCII letter, each take the clipboard
        // path instead of a suggestion.
        for ((code, password) in listOf("WIFI:S:old;T:WEP;P:abcde;;" to "abcde", "WIFI:S:cafe;T:WPA;P:pässwort;;" to "pässwort")) {
            val started = openButton(code, Intent(Settings.ACTION_WIFI_SETTINGS))!!
            assertEquals(Settings.ACTION_WIFI_SETTINGS, started.action)
            assertEquals(password, clipboard.primaryClip!!.getItemAt(0).text.toString())
        }
        assertEquals(0, (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).networkSuggestions.size)
    }

    @Test
    fun refusedWifiSuggestionCopiesThePasswordAndOpensWifiSettings() {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The shadow now refuses added suggestions with an internal error, so the WPA network that
        // succeeds in the first test is refused here.
        shadowOf(wifi).setAddNetworkSuggestionsResult(WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_INTERNAL)
        val started = openButton("WIFI:S:home;T:WPA;P:secret;;", Intent(Settings.ACTION_WIFI_SETTINGS))!!
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.action)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("secret", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.copy_password), ShadowToast.getTextOfLatestToast())
    }
}
