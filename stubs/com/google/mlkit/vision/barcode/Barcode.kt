// Stand-in for ML Kit's Barcode (com.google.mlkit:barcode-scanning): the decoded value, its type
// (ML Kit's TYPE_ values) and the parts of each type that the app reads.
package com.google.mlkit.vision.barcode

/**
 * Unlike ML Kit's Barcode, this stub has no format, bounding box, corner points or driver licence,
 * and its constants lack TYPE_UNKNOWN and TYPE_DRIVER_LICENSE.
 */
class Barcode(
    val rawValue: String?,
    val displayValue: String?,
    val valueType: Int,
    val contactInfo: ContactInfo? = null,
    val email: Email? = null,
    val phone: Phone? = null,
    val sms: Sms? = null,
    val url: UrlBookmark? = null,
    val wifi: WiFi? = null,
    val geoPoint: GeoPoint? = null,
    val calendarEvent: CalendarEvent? = null
) {
    class PersonName(val first: String?, val middle: String?, val last: String?)
    class ContactInfo(val name: PersonName?, val organization: String?, val phones: List<Phone>, val emails: List<Email>)
    class Phone(val number: String?)
    class Email(val address: String?, val subject: String?, val body: String?)
    class Sms(val message: String?, val phoneNumber: String?)
    class UrlBookmark(val url: String?)
    class WiFi(val ssid: String?, val password: String?, val encryptionType: Int) {
        companion object {
            const val TYPE_OPEN = 1
            const val TYPE_WPA = 2
            const val TYPE_WEP = 3
        }
    }
    class GeoPoint(val lat: Double, val lng: Double)
    /** month runs from 1 to 12. */
    class CalendarDateTime(val year: Int, val month: Int, val day: Int, val hours: Int, val minutes: Int, val seconds: Int)
    class CalendarEvent(
        val summary: String?,
        val description: String?,
        val location: String?,
        val start: CalendarDateTime?,
        val end: CalendarDateTime?
    )

    companion object {
        const val TYPE_CONTACT_INFO = 1
        const val TYPE_EMAIL = 2
        const val TYPE_ISBN = 3
        const val TYPE_PHONE = 4
        const val TYPE_PRODUCT = 5
        const val TYPE_SMS = 6
        const val TYPE_TEXT = 7
        const val TYPE_URL = 8
        const val TYPE_WIFI = 9
        const val TYPE_GEO = 10
        const val TYPE_CALENDAR_EVENT = 11
    }
}
