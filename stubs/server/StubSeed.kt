// Stands in for the data of the app's server: the shape of seed.json (read with Gson) and the records
// the stand-in server (StubServer) keeps while it runs.
package com.bridenix.wms.stubserver

import java.time.LocalDateTime

/** seed.json; "{root}" in its text is replaced by the server's root URL before it is read. */
class StubSeed(
    var page_sizes: MutableMap<String, Int> = mutableMapOf(),
    var opening_hours: Hours = Hours(),
    var prelogin: Prelogin = Prelogin(),
    var links: Links = Links(),
    var lock_provider: LockProvider = LockProvider(),
    var regions: MutableList<Region> = mutableListOf(),
    var sites: MutableList<Site> = mutableListOf(),
    var rooms: MutableList<Room> = mutableListOf(),
    var users: MutableList<User> = mutableListOf(),
    var content_categories: MutableList<Category> = mutableListOf(),
    var feeds: MutableList<Feed> = mutableListOf(),
    var announcements: MutableList<Announcement> = mutableListOf(),
    var events: MutableList<Event> = mutableListOf(),
    var perk_categories: MutableList<Category> = mutableListOf(),
    var partners: MutableList<Partner> = mutableListOf(),
    var faq_topics: MutableList<FaqTopic> = mutableListOf(),
    var faqs: MutableList<Faq> = mutableListOf(),
    var helpdesk_topics: MutableList<HelpdeskTopic> = mutableListOf(),
    var notifications: MutableList<Notification> = mutableListOf(),
    var bookings: MutableList<SeedBooking> = mutableListOf(),
    var tickets: MutableList<SeedTicket> = mutableListOf(),
    var pages: MutableMap<String, Page> = mutableMapOf()
) {
    class Hours(var open: String = "08:00", var close: String = "20:00", var slot_minutes: Int = 30)

    class Prelogin(
        var help_email: String = "",
        var support_email: String = "",
        var splash_image: String = "",
        var screens: MutableList<Screen> = mutableListOf()
    )

    class Screen(
        var id: Int = 0,
        var background_image_url: String = "",
        var background_text: String = "",
        var text_alignment: String = "center",
        var created_at: String = "",
        var updated_at: String = ""
    )

    class Links(
        var website: String = "",
        var member_portal: String = "",
        var membership_card: String = "",
        var key_card_background: String = "",
        var call_us_number: String = "",
        var freshdesk_api_key: String = ""
    )

    class LockProvider(
        var client_id: String = "",
        var client_secret: String = "",
        var redirect_uris: MutableList<String> = mutableListOf()
    )

    class Region(var id: Int = 0, var region_name: String = "", var country_name: String = "", var created_at: String = "")

    class Site(
        var id: Int = 0,
        var region_id: Int = 0,
        var site_name: String = "",
        var site_address: String = "",
        var city: String = "",
        var country_name: String = "",
        var site_lat: String = "",
        var site_long: String = "",
        var site_image: String = ""
    )

    class Room(
        var id: Int = 0,
        var site_id: Int = 0,
        var room_title: String = "",
        var location: String = "",
        var floor: String = "",
        var room_number: String = "",
        var capacity: Int = 0,
        var rate: String = "",
        var credits_per_hour: String = "0",
        var image: String = "",
        var additional_info: String = "",
        var facilities: MutableList<String> = mutableListOf(),
        var created_at: String = ""
    )

    class User(
        var id: Int = 0,
        var email: String = "",
        var password: String = "",
        var first_name: String = "",
        var last_name: String = "",
        var salesforce_id: String = "",
        var role: String = "user",
        var site_ids: MutableList<Int> = mutableListOf(),
        var credits: Double = 0.0,
        var key_active: Boolean = false,
        var mobile_key: String = "",
        var notification: String = "on",
        var event_notification: String = "on",
        var meeting_notification: String = "on",
        var primary_calendar: String = "google",
        var favourite_partner_ids: MutableList<Int> = mutableListOf(),
        var login_count: Int = 0,
        var created_at: String = ""
    ) {
        val name: String get() = "$first_name $last_name".trim()
    }

    class Category(var id: Int = 0, var name: String = "", var icon: String = "")

    class Feed(
        var id: Int = 0,
        var category_id: Int = 0,
        var content: String = "",
        var image: String = "",
        var images: MutableList<String> = mutableListOf(),
        var file_type: String = "image",
        var video_url: String = "",
        var label_on_link: String = "",
        var visit_site: String = "off",
        var site_url: String = "",
        var updated_at: String = ""
    )

    class Announcement(
        var id: Int = 0,
        var title: String = "",
        var announcement: String = "",
        var pinned: Boolean = false,
        var updated_at: String = ""
    )

    /** An event day_offset days from today, from start to end ("HH:mm"). */
    class Event(
        var id: Int = 0,
        var site_id: Int = 0,
        var event_name: String = "",
        var event_description: String = "",
        var event_location: String = "",
        var event_url: String = "",
        var image_url: String = "",
        var day_offset: Int = 0,
        var start: String = "09:00",
        var end: String = "10:00"
    )

    class Partner(
        var id: Int = 0,
        var partner_name: String = "",
        var partner_benefits: String = "",
        var partner_banner: String = "",
        var partner_logo: String = "",
        var category_id: Int = 0,
        var valid_until: String = "",
        var button_toggle: String = "off",
        var website_url: String = "",
        var text_on_button: String = "",
        var created_at: String = ""
    )

    class FaqTopic(var id: Int = 0, var topic: String = "")

    class Faq(
        var id: Int = 0,
        var topic_id: Int = 0,
        var question: String = "",
        var answer: String = "",
        var popular: Boolean = false,
        var related: MutableList<Int> = mutableListOf(),
        var created_at: String = "",
        var updated_at: String = ""
    )

    class HelpdeskTopic(
        var topic: String = "",
        var value: String = "",
        var group_id: String = "",
        var site_id: String = "",
        var cf_location: String = "",
        var cf_type: String = ""
    )

    /**
     * A notification; invitations (type "invite") also carry the booking's details and the answer, and a
     * notification about a feed post (type "feed") names the post in feed_id.
     */
    class Notification(
        var id: Int = 0,
        var user_id: Int = 0,
        var type: String = "announcement",
        var title: String = "",
        var description: String = "",
        var posted_by: String = "",
        var status: String = "unread",
        var created_at: String = "",
        var booking_id: Int = 0,
        var booking_name: String = "",
        var location: String = "",
        var date: String = "",
        var time: String = "",
        var invite_status: String = "",
        var feed_id: Int = 0
    )

    /** A booking day_offset days from today, from..to ("HH:mm"); its invitees get invitations at load. */
    class SeedBooking(
        var id: Int = 0,
        var room_id: Int = 0,
        var user_id: Int = 0,
        var booking_name: String = "",
        var day_offset: Int = 1,
        var from: String = "10:00",
        var to: String = "11:00",
        var additional_request: String = "",
        var invitees: MutableList<SeedInvitee> = mutableListOf()
    )

    class SeedInvitee(var user_id: Int = 0, var status: String = "pending")

    class SeedTicket(
        var user_id: Int = 0,
        var subject: String = "",
        var description: String = "",
        var status: Int = 2,
        var priority: Int = 1,
        var type: String = "",
        var days_ago: Int = 1,
        var custom_fields: MutableMap<String, String> = mutableMapOf()
    )

    class Page(var title: String = "", var content: String = "", var updated_at: String = "")
}

class StubBooking(
    val id: Int,
    var roomId: Int,
    val userId: Int,
    var name: String,
    var from: LocalDateTime,
    var to: LocalDateTime,
    var additionalRequest: String,
    var credits: Double,
    val invitees: MutableList<StubInvitee> = mutableListOf()
)

/** status: pending, accepted or rejected. */
class StubInvitee(val id: Int, val bookingId: Int, val userId: Int, var status: String, var notificationId: Int)

class StubAttachment(val id: Int, val name: String, val contentType: String, val bytes: ByteArray, val createdAt: LocalDateTime)

class StubTicket(
    val id: Int,
    val requesterId: Long,
    val email: String,
    val subject: String,
    val description: String,
    val status: Int,
    val priority: Int,
    val type: String,
    val customFields: Map<String, String>,
    val attachments: List<StubAttachment>,
    val createdAt: LocalDateTime
)

class StubAuthCode(val clientId: String, val redirectUri: String, val challenge: String, val method: String)

class StubDevice(
    val id: String,
    val account: String,
    val deviceUid: String,
    val deviceName: String,
    var publicKey: String,
    var mkeyData: String,
    var certificate: String,
    val createdAt: LocalDateTime
)
