/*
 * Declares the app's HTTP endpoints as Retrofit methods. Each method returns an unexecuted Call
 * whose path resolves against the base URL set in ServiceGeneratorArcc, and the request is sent
 * only when the caller executes or enqueues that Call. Most methods return Call<String>, which the
 * scalars converter fills with the raw reply text. The few methods with model types are parsed by
 * Gson. Protected endpoints take the whole Authorization value as a parameter, so the caller adds
 * any scheme prefix, as NotificationSettingApiClient does with "Bearer ".
 */
package com.bridenix.wms.requests

import com.bridenix.wms.models.AccessRightModels.AccessRightMainModel
import com.bridenix.wms.models.CommonSuccessResponseModel
import com.bridenix.wms.models.LoginResponse.LoginResponseModels
import com.bridenix.wms.models.SettingModel.SettingModels
import com.bridenix.wms.models.walkthroughmodels.WalkthroughModels
import com.bridenix.wms.requests.responses.AcceptRejectRequest
import com.bridenix.wms.requests.responses.ForgotPasswordRequest
import com.bridenix.wms.requests.responses.LoginRequest
import com.bridenix.wms.requests.responses.MarkUnmarkFavourite
import com.bridenix.wms.requests.responses.NotificationPermissionRequest
import com.bridenix.wms.requests.responses.RequireCreditRequest

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface  RestApiService {

    /**
     * The static Content-Type replaces the media type that the Gson converter puts on the
     * LoginRequest body, and the reply is parsed into LoginResponseModels.
     */
    @Headers("Content-Type:application/json")
    @POST("login")
    fun login(@Body loginRequest: LoginRequest): Call<LoginResponseModels>

    @Headers("Accept: application/json")
    @POST("logout")
    fun logout(@Header("Authorization") token: String?): Call<String>

    /**
     * Sends no Authorization header at all and, unlike most methods here, declares a nullable
     * Call.
     */
    @GET("prelogin-contents")
    fun getPageContent(): Call<WalkthroughModels>?

    @Headers("Accept: application/json")
    @POST("forgot-password")
    fun forgotPassword(@Body  forgotPasswordRequest: ForgotPasswordRequest): Call<CommonSuccessResponseModel>

    @Headers("Accept: application/json")
    @GET("available-end-times")
    fun getAvailableEndTime(@Header("Authorization") token: String?,
                            @Query("roomId") roomId: String?,
                            @Query("selectedDate") selectedDate: String?,
                            @Query("selectedTime") selectedTime: String?,
                            @Query("siteId") siteId: String?): Call<String>

    @Headers("Accept: application/json")
    @GET("unavailable-start-times")
    fun getUnavailableStartTime(@Header("Authorization") token: String?,
                                @Query("roomId") roomId: String?,
                                @Query("selectedDate") selectedDate: String?,
                                @Query("siteId") siteId: String?): Call<String>

    @Headers("Accept: application/json")
    @GET("unavailable-dates")
    fun getUnavailableLocationsDates(@Header("Authorization") token: String?,
                                     @Query("roomId") roomId: String?,
                                     @Query("selectedDate") selectedDate: String?,
                                     @Query("siteId") siteId: String?): Call<String>

    @Headers("Accept: application/json")
    @POST("confirm-booking")
    fun confirmBooking(@Header("Authorization") token: String?,
                                     @Body mBookingRequest: ConfirmBookingRequest?): Call<String>

    @Headers("Accept: application/json")
    @GET("default-workspace")
    fun getDefaultWorkSpace(@Header("Authorization") token: String?): Call<String>

    /**
     * The Kotlin parameter id is sent as the query name regId, and longitude is sent as long.
     */
    @Headers("Accept: application/json")
    @GET("locations?")
    fun getSiteListing(@Header("Authorization") token: String?,
                       @Query("regId") id: String?,
                       @Query("search") search: String?,
                       @Query("lat") lat: String?,
                       @Query("long") longitude: String?): Call<String>

    @Headers("Accept: application/json")
    @GET("regions")
    fun getAvailableRegions(@Header("Authorization") token: String?): Call<String>

    /**
     * pageNo is written into the query as decimal text, for example page=2. Here token is a
     * non-null String, unlike in most methods.
     */
    @Headers("Accept: application/json")
    @GET("events")
    fun getEvents(@Header("Authorization") token: String,
                   @Query("page") pageNo: Int,
                   @Query("country") country: String?): Call<String>?

    @Headers("Accept: application/json")
    @GET("my-profile")
    fun getProfileData(@Header("Authorization") token: String?): Call<String>

    @Headers("Accept: application/json")
    @GET("feed/{id}")
    fun getFeedPostDetail(@Header("Authorization") token: String?,
                        @Path("id") id: String?): Call<String>

    @Headers("Accept: application/json")
    @GET("notification/{id}")
    fun getNotificationDetail(@Header("Authorization") token: String?,
                              @Path("id") id: String?): Call<String>

    /**
     * A DELETE with no body; the booking is chosen only by the path segment.
     */
    @Headers("Accept: application/json")
    @DELETE("delete-booking/{id}")
    fun deleteBooking(@Header("Authorization") token: String?,
                      @Path("id") id: String?): Call<String>

    @Headers("Accept: application/json")
    @GET("meeting-rooms")
    fun getMeetingRooms(@Header("Authorization") token: String?,
                        @Query("site_id") site_id: String?,
                        @Query("start_time") start_time: String?,
                        @Query("end_time") end_time: String?): Call<String>

    /**
     * Each of the eight query values is dropped when null, so callers set just the filters they
     * need.
     */
    @Headers("Accept: application/json")
    @GET("meeting-room-bookings?")
    fun meetingRoomBookings(  @Header("Authorization") token: String?,
                              @Query("page") page: String?,
                              @Query("search") search: String?,
                              @Query("past") past: String?,
                              @Query("upcoming") upcoming: String?,
                              @Query("date") date: String?,
                              @Query("start_date") start_date: String?,
                              @Query("end_date") end_date: String?,
                              @Query("tab") tab : String?): Call<String>

    @Headers("Accept: application/json")
    @GET("notifications?")
    fun getNotifications(@Header("Authorization") token: String?,
                         @Query("page") page: String?,
                         @Query("type") type: String?): Call<String>

    @Headers("Accept: application/json")
    @GET("home?")
    fun getFeeds(@Header("Authorization") token: String?,
                         @Query("page") page: String?,
                         @Query("categories") categories: String?): Call<String>

    @Headers("Accept: application/json")
    @GET("meeting-room/{id}")
    fun getMeetingRoomDetail(@Header("Authorization") token: String?,
                             @Path("id") id: String?): Call<String>


    /**
     * per_page and page are strings, so the caller chooses their text form.
     */
    @Headers("Accept: application/json")
    @GET("tickets?")
    fun getTickets(@Header("Authorization") token: String?,
                 @Query("email") email: String?,
                 @Query("per_page") per_page: String?,
                 @Query("page") page: String?): Call<String>

    @Headers("Accept: application/json")
    @GET("tickets/{id}")
    fun getTicketsDetails(@Header("Authorization") token: String?,
                 @Path("id") id: String?): Call<String>


    /**
     * Sent as multipart/form-data. Each named RequestBody becomes a part under that name, and the
     * bracketed custom_fields names are sent exactly as written. The unnamed attachment must be a
     * ready-built MultipartBody.Part and is omitted when null.
     */
    @Headers("Accept: application/json")
    @Multipart
    @POST("tickets")
    fun createTicket(@Header("Authorization") token: String?,

                     @Part("subject") subject: RequestBody,
                     @Part("description") description: RequestBody,
                     @Part("status") status: RequestBody,
                     @Part("priority") priority: RequestBody,
                     @Part("email") email: RequestBody,
                     @Part("type") type: RequestBody,
                     @Part("custom_fields[cf_date]") custom_fields_date: RequestBody,
                     @Part("custom_fields[cf_company]") custom_fields_company: RequestBody,
                     @Part("custom_fields[cf_type_of_client]") cf_type_of_client: RequestBody,
                     @Part("custom_fields[cf_location]") cf_location: RequestBody,
                     @Part("custom_fields[cf_type]") cf_type: RequestBody,
                     @Part("custom_fields[cf_department]") cf_department: RequestBody,
                     @Part("custom_fields[cf_category738327]") cf_category738327: RequestBody,

                     @Part attachment: MultipartBody.Part?


            ): Call<String>


    @Headers("Accept: application/json")
    @GET("mr-tnc/{id}")
    fun getMeetingRoomTnC(@Header("Authorization") token: String?,
                          @Path("id") id: String?): Call<String>


    @Headers("Accept: application/json")
    @GET("membership-partners?")
    fun getMembershipPartnerList(@Header("Authorization") token: String?,
                                 @Query("page") page: String?,
                                 @Query("sort_by") sort_by: String?,
                                 @Query("categories") categories: String?): Call<String>

    /**
     * topicId fills the path segment and search is appended as a query, for example
     * topic-questions/5?search=wifi.
     */
    @Headers("Accept: application/json")
    @GET("topic-questions/{topicId}?")
    fun getTopicsQuestion(
        @Header("Authorization") token: String?,
        @Path("topicId") topicId: String?,
        @Query("search") search: String?
    ): Call<String>


    @Headers("Accept: application/json")
    @GET("helpdesk")
    fun fetchTopicList(@Header("Authorization") token: String?): Call<String>

    @Headers("Accept: application/json")
    @GET("faq-details/{faqId}")
    fun getTopicsDetails(@Header("Authorization") token: String?,
                         @Path("faqId") faqId: String?): Call<String>


    @Headers("Accept: application/json")
    @GET("static-content/tnc")
    fun getTermsNCondition(@Header("Authorization") token: String?): Call<String>


    /**
     * One of the few typed replies; Gson parses the body into AccessRightMainModel.
     */
    @Headers("Accept: application/json")
    @GET("digital-key")
    fun getDigitalKeys(@Header("Authorization") token: String?): Call<AccessRightMainModel>

    /**
     * This is one of three methods that POST to settings. This one sends a
     * NotificationPermissionRequest and has Gson parse the reply into CommonSuccessResponseModel.
     */
    @Headers("Accept: application/json")
    @POST("settings")
    fun notificationSetting(@Header("Authorization") token: String?,
                            @Body mNotificationPermissionRequest: NotificationPermissionRequest?): Call<CommonSuccessResponseModel>

    /**
     * Same path as notificationSetting, but with a different body type, and the reply is kept as
     * raw text.
     */
    @Headers("Accept: application/json")
    @POST("settings")
    fun notificationMeetingSettings(@Header("Authorization") token: String?,
                                    @Body mMeetingNotificationRequest: MeetingNotificationRequest?): Call<String>

    @Headers("Accept: application/json")
    @POST("settings")
    fun notificationEventMeetingSettings(@Header("Authorization") token: String?,
                                         @Body mEventNotificationRequest: EventMeetingNotificationRequest?): Call<String>

    /**
     * A RequestBody parameter is passed through without conversion, and the static Content-Type
     * replaces the body's own media type.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("tickets")
    fun createTickets(@Header("Authorization") token: String?,
                      @Body body: RequestBody?): Call<String>

    @Headers("Accept: application/json")
    @POST("perks/mark-favourite")
    fun getFavouritePerk(@Header("Authorization") token: String?,
                         @Body body: MarkUnmarkFavourite?): Call<String>

    /**
     * The RequireCreditRequest body is turned into JSON by Gson, and a null body makes Retrofit
     * throw when it builds the request.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("credits-required")
    fun requireCredits(@Header("Authorization") token: String?, @Body body: RequireCreditRequest?): Call<String>


    @Headers("Accept: application/json")
    @GET("faq-topics?")
    fun getArticlesTopics(
        @Header("Authorization") token: String?,
        @Query("search") search: String?
    ): Call<String>

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @PUT("v1/me/devices/{id}/certificate")
    fun addCertificate(@Header("Authorization") token: String?, @Path(value = "id") id :String, @Field("public_key") public_key: String):Call<String>

    /**
     * Any of device_name, device_uid or public_key that is null is left out of the form body.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("v1/me/devices")
    fun addDeviceToSalto(@Header("Authorization") token: String?, @Field("device_name") device_name: String?, @Field("device_uid") device_uid: String?, @Field("public_key") public_key: String?):Call<String>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("accept-reject-invite")
    fun inviteAction(@Header("Authorization") token: String?,
                        @Body body: AcceptRejectRequest?
                        ):Call<String>


    /**
     * The scalars converter writes a String body as plain text, and the static Content-Type then
     * relabels it as JSON. The caller must therefore pass text that is already JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("save-mobile-key")
    fun saveMobileKey(@Header("Authorization") token: String?,
                     @Body body: String?
    ):Call<String>



    /**
     * Sends no Authorization header, and every value goes as a form field. Only code may be null;
     * a null code is dropped from the form.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("connect/token")
    fun connectToken(
        @Field("code") code: String?,
        @Field("client_id") client_id: String,
        @Field("client_secret") client_secret: String,
        @Field("redirect_uri") redirect_uri: String,
        @Field("code_verifier") code_verifier: String,
        @Field("grant_type") grant_type: String
    ): Call<String>


    /**
     * Returns the settings reply as unparsed text.
     */
    @Headers("Accept: application/json")
    @GET("settings")
    fun fetchSettings(@Header("Authorization") token: String?): Call<String>

    /**
     * Same GET as fetchSettings, with the reply parsed into SettingModels.
     */
    @Headers("Accept: application/json")
    @GET("settings")
    fun getSettings(@Header("Authorization") token: String?): Call<SettingModels>

    @Headers("Accept: application/json")
    @GET("content-categories")
    fun fetchContentCategories(@Header("Authorization") token: String?): Call<String>

    @Headers("Accept: application/json")
    @GET("perk-categories")
    fun fetchPartnerCategories(@Header("Authorization") token: String?): Call<String>

    @Headers("Accept: application/json")
    @GET("static-content/privacy-policy")
    fun getPrivacyPolicy(@Header("Authorization") token: String?): Call<String>



    /**
     * Sends no Accept header. The authorization value is used exactly as given, and device_id must
     * not be null.
     */
    @GET("v1/me/devices/{device_id}/mkey")
    fun getDeviceKey(@Header("Authorization")
                     authorization: String?,
                     @Path(value = "device_id") device_id: String):Call<String>

    /**
     * Lists devices with the same caller-supplied authorization value and no extra headers.
     */
    @GET("v1/me/devices")
    fun getDeviceList(@Header("Authorization") authorization: String?)  : Call<String>


    /**
     * Builds the same request as getArticlesTopics.
     */
    @Headers("Accept: application/json")
    @GET("faq-topics?")
    fun getSearchTopics(
        @Header("Authorization") token: String?,
        @Query("search") search: String?
    ): Call<String>

    /**
     * As with saveMobileKey, the String body is sent as-is and labelled JSON by the static
     * Content-Type.
     */
    @Headers("Content-Type: application/json")
    @POST("clay-response-log")
    fun sentLog(@Header("Authorization") token: String?,
                        @Body response: String?
    ):Call<String>


    /**
     * selected_ids is a single string, so the caller must join any list of ids before calling.
     */
    @Headers("Accept: application/json")
    @GET("app-users?")
    fun getUsers( @Header("Authorization") token: String?,
                          @Query("email") email: String?,
                          @Query("selected_ids") selected_ids: String?
    ):Call<String>

    /**
     * Gson serializes the UpdatePasswordRequest body, and the reply comes back as raw text.
     */
    @Headers("Accept: application/json")
    @POST("update-password")
    fun updatePassword( @Header("Authorization") token: String?,
                  @Body body: UpdatePasswordRequest?
    ):Call<String>

}
