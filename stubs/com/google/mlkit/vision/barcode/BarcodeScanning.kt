// Stand-in for ML Kit's barcode scanner (com.google.mlkit:barcode-scanning, whose decoder runs only
// in native libraries built for Android devices): ZXing core decodes the picture and its
// com.google.zxing.client.result parsers give the type and the fields. No code found is an empty list.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.client.result.AddressBookParsedResult
import com.google.zxing.client.result.CalendarParsedResult
import com.google.zxing.client.result.EmailAddressParsedResult
import com.google.zxing.client.result.GeoParsedResult
import com.google.zxing.client.result.ISBNParsedResult
import com.google.zxing.client.result.ProductParsedResult
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.SMSParsedResult
import com.google.zxing.client.result.TelParsedResult
import com.google.zxing.client.result.URIParsedResult
import com.google.zxing.client.result.WifiParsedResult
import com.google.zxing.common.HybridBinarizer
import java.util.Calendar

object BarcodeScanning {
    @JvmStatic
    fun getClient() = BarcodeScanner()
}

class BarcodeScanner {
    /**
     * ML Kit's process returns a task that finishes later, after decoding off the calling thread;
     * this stub decodes on the calling thread and returns a task that is already complete or
     * failed.
     */
    fun process(image: InputImage): Task<List<Barcode>> =
        try {
            Tasks.forResult(decode(image))
        } catch (e: Exception) {
            Tasks.forException(e)
        }

    /** ZXing holds nothing between pictures, so there is nothing to release. */
    fun close() {
    }

    private fun decode(image: InputImage): List<Barcode> {
        val bitmap = image.bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val result = try {
            // MultiFormatReader gives at most one code per picture, so this stub returns at most
            // one barcode, where ML Kit returns every code it finds.
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true))
        } catch (e: ReaderException) {
            return emptyList()
        }
        val raw = result.text
        val parsed = ResultParser.parseResult(result)
        val display = parsed.displayResult
        return listOf(
            when (parsed) {
                is AddressBookParsedResult -> {
                    val parts = parsed.names?.firstOrNull()?.trim()?.split(Regex("\\s+"))
                    val name = parts?.let {
                        Barcode.PersonName(it.first(), it.drop(1).dropLast(1).joinToString(" "), if (it.size > 1) it.last() else "")
                    }
                    val phones = parsed.phoneNumbers.orEmpty().map { Barcode.Phone(it) }
                    val emails = parsed.emails.orEmpty().map { Barcode.Email(it, null, null) }
                    Barcode(raw, display, Barcode.TYPE_CONTACT_INFO, contactInfo = Barcode.ContactInfo(name, parsed.org, phones, emails))
                }
                is EmailAddressParsedResult -> Barcode(raw, display, Barcode.TYPE_EMAIL,
                    email = Barcode.Email(parsed.tos?.firstOrNull(), parsed.subject, parsed.body))
                is TelParsedResult -> Barcode(raw, display, Barcode.TYPE_PHONE, phone = Barcode.Phone(parsed.number))
                is SMSParsedResult -> Barcode(raw, display, Barcode.TYPE_SMS,
                    sms = Barcode.Sms(parsed.body, parsed.numbers?.firstOrNull()))
                is URIParsedResult -> Barcode(raw, display, Barcode.TYPE_URL, url = Barcode.UrlBookmark(parsed.uri))
                is WifiParsedResult -> {
                    val encryption = when (parsed.networkEncryption?.uppercase()) {
                        "WEP" -> Barcode.WiFi.TYPE_WEP
                        "WPA", "WPA2", "WPA3", "SAE" -> Barcode.WiFi.TYPE_WPA
                        else -> Barcode.WiFi.TYPE_OPEN
                    }
                    Barcode(raw, display, Barcode.TYPE_WIFI, wifi = Barcode.WiFi(parsed.ssid, parsed.password, encryption))
                }
                is GeoParsedResult -> Barcode(raw, display, Barcode.TYPE_GEO, geoPoint = Barcode.GeoPoint(parsed.latitude, parsed.longitude))
                is CalendarParsedResult -> Barcode(raw, display, Barcode.TYPE_CALENDAR_EVENT,
                    calendarEvent = Barcode.CalendarEvent(parsed.summary, parsed.description, parsed.location,
                        dateTime(parsed.startTimestamp), dateTime(parsed.endTimestamp)))
                is ISBNParsedResult -> Barcode(raw, display, Barcode.TYPE_ISBN)
                is ProductParsedResult -> Barcode(raw, display, Barcode.TYPE_PRODUCT)
                else -> Barcode(raw, display, Barcode.TYPE_TEXT)
            }
        )
    }

    /** ZXing marks a missing time with a negative timestamp. */
    private fun dateTime(millis: Long): Barcode.CalendarDateTime? {
        if (millis < 0) return null
        val calendar = Calendar.getInstance().apply { timeInMillis = millis }
        return Barcode.CalendarDateTime(
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)
        )
    }
}
