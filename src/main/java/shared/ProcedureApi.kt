package shared

import app.contacts.callbacks.PrimaryInfo
import app.contacts.callbacks.ServerContactDetails
import app.errorui.VersionInfo
import app.invite.tasks.RegistrationResponse
import app.lannenex.tasks.LicenseInfo
import app.onboarding.ServerContactsList
import app.velrivo.async.LogoObject
import app.velrivo.async.MessageObjectList
import app.videocall.ui.VideoCallObject
import branding.BrandingInfo
import com.google.gson.JsonObject
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import survey.SurveyAllAnswersObject
import survey.SurveyObject

/** The survey calls are part of the same API. */
typealias SurveyApi = ProcedureApi

/**
 * The backend's REST API, built by network.ApiClient. A token is SessionStore.getToken(), sent as
 * the Authorization header; a userId is a receiver's access id.
 */
interface ProcedureApi {

    // Registration and joining

    @POST("procedures")
    fun createProcedureEx(@Body patient: JsonObject): Deferred<Response<RegistrationResponse>>

    /** Body: accessCode, phoneNumber and, to follow one more patient, accessId. */
    @POST("receivers")
    fun joinExtended(@Body join: JsonObject): Deferred<Response<RegistrationResponse>>

    /** Registers this device's push token for the signed-in receiver. */
    @PUT("receivers/push-token")
    fun registerPushToken(@Header("Authorization") token: String, @Query("pushToken") pushToken: String): Deferred<Response<JsonObject>>

    /**
     * Sends no Authorization header. Calls wrapped in Response hand back an error status as a
     * Response rather than throwing.
     */
    @GET("receivers/{userId}/patient")
    fun getPatientInfo(@Path("userId") userId: String): Deferred<Response<PrimaryInfo>>

    /**
     * Sends no token. appId goes in the client query parameter.
     */
    @GET("version")
    fun getVersionInfo(@Query("client") appId: String): Deferred<Response<VersionInfo>>

    /**
     * A suspend call with a plain result, so a non-2xx reply throws HttpException instead of
     * returning a status.
     */
    @GET("pages/terms")
    suspend fun getTerms(): String

    /**
     * As with getTerms, a failure throws, because there is no Response wrapper to read.
     */
    @GET("pages/privacy")
    suspend fun getPrivacyPolicy(): String

    // The procedure

    @GET("procedure")
    fun getProcedureSender(@Query("accessId") accessId: String, @Query("secretKey") secretKey: String): Deferred<Response<LicenseInfo>>

    /**
     * Not wrapped in Response, so a non-2xx reply makes await() throw HttpException and no status
     * code is seen.
     */
    @GET("procedure/type")
    fun getProcedureTypeAsync(@Header("Authorization") token: String): Deferred<LicenseInfo?>

    /**
     * Sends no Authorization header. getMeetingInvite is overloaded: one takes the procedure id
     * and a code, the other takes a token first.
     */
    @GET("procedures/{procedureId}")
    fun getProcedureDetailsAsync(@Path("procedureId") procedureId: String): Deferred<Response<LicenseInfo>>

    /** 200 once the care team has admitted the patient, 202 before, 404 for a wrong id or code. */
    @GET("procedures/{procedureId}/admission")
    fun getMeetingInvite(@Path("procedureId") conferenceId: String, @Query("code") ciQRCode: String): Deferred<Response<LicenseInfo>>

    /** Body: includePhotos, includeVideos, includeVideoConference. */
    @PUT("procedures/{procedureId}/options")
    fun updateProcedureOptions(@Path("procedureId") procedureId: String, @Header("Authorization") token: String, @Body options: JsonObject): Deferred<Response<JsonObject>>

    /** The URL of the hospital's logo. */
    @GET("procedure/logo")
    fun getHospitalLogoAsync(@Header("Authorization") token: String): Deferred<String?>

    /**
     * logoName fills one path segment, and Retrofit URL-encodes it.
     */
    @GET("branding/{name}")
    fun getBranding(@Path("name") logoName: String): Deferred<Response<LogoObject>>

    /**
     * Sends no procedure id; the token alone goes with the request.
     */
    @GET("procedure/foundation")
    fun getFoundation(@Header("Authorization") token: String): Deferred<Response<BrandingInfo>>

    // Updates

    /** The updates after lastSeen of the comma-separated procedureIds. */
    @GET("updates")
    fun getMessages(
        @Header("Authorization") token: String,
        @Query("lastSeen") lastSeen: String?,
        @Query("procedureIds") procedureIds: String?,
        @Query("errorCode") errorCode: Int?,
        @Query("timeStamp") timeStamp: String?
    ): Deferred<Response<List<MessageObjectList>>>

    /** Body: messageId, thumb, heart, prayer, receivingIdentityId. */
    @POST("reactions")
    fun postReaction(@Query("deviceId") deviceId: String?, @Body reaction: JsonObject): Deferred<Response<JsonObject>>

    // Contacts

    @GET("receivers/{userId}/contacts")
    fun getContacts(@Header("Authorization") token: String, @Path("userId") userId: String): Deferred<Response<ServerContactsList>>

    /**
     * Gives the same list type as getContacts, but for the video contacts.
     */
    @GET("receivers/{userId}/video-contacts")
    fun getAllVideoContacts(@Header("Authorization") token: String, @Path("userId") userId: String): Deferred<Response<ServerContactsList>>

    /** Body: contacts, the numbers to enable video for. */
    @POST("receivers/{userId}/video-contacts")
    fun submitVideoContacts(@Path("userId") userId: String, @Header("Authorization") token: String, @Body contacts: JsonObject): Deferred<Response<JsonObject>>

    /**
     * Sends no Authorization header, unlike editContact for the same number.
     */
    @PUT("receivers/{userId}/video-contacts/{phoneNumber}")
    fun enableVideoContact(@Path("userId") userId: String, @Path("phoneNumber") phoneNumber: String, @Body details: ServerContactDetails): Deferred<Response<JsonObject>>

    /** The primary receiver's number, in phoneNumbers. */
    @GET("receivers/{userId}/primary")
    fun getPrimaryReceivers(@Header("Authorization") token: String, @Path("userId") userId: String): Deferred<Response<ServerContactsList>>

    /** Body: phoneNumber of the main video contact. */
    @PUT("receivers/{userId}/primary-video-contact")
    fun setPrimaryContact(@Header("Authorization") token: String, @Path("userId") userId: String, @Body contact: JsonObject): Deferred<Response<JsonObject>>

    /** The invited contacts, in contacts. */
    @GET("receivers/{userId}/invited")
    fun getNonPrimaryReceivers(@Header("Authorization") token: String, @Path("userId") userId: String): Deferred<Response<ServerContactsList>>

    /**
     * The phone number becomes a path segment, URL-encoded by Retrofit.
     */
    @GET("contacts/{phoneNumber}")
    fun getContact(@Header("Authorization") token: String, @Path("phoneNumber") phoneNumber: String): Deferred<Response<ServerContactDetails>>

    @PUT("contacts/{phoneNumber}")
    fun editContact(@Header("Authorization") token: String, @Path("phoneNumber") phoneNumber: String, @Body details: ServerContactDetails): Deferred<Response<JsonObject>>

    /**
     * The path parameter comes before the token here, the reverse of editContact, so positional
     * callers must keep this order.
     */
    @DELETE("contacts/{phoneNumber}")
    fun blockContact(@Path("phoneNumber") phoneNumber: String, @Header("Authorization") token: String): Deferred<Response<JsonObject>>

    /** Sends the invitation SMS with the procedure's access code to phoneNumber. */
    @POST("contacts/{phoneNumber}/invite")
    fun inviteReceiver(@Header("Authorization") token: String, @Path("phoneNumber") phoneNumber: String): Deferred<Response<JsonObject>>

    // Surveys

    /** type: "OR" or "EX". */
    @GET("facilities/{facilityId}/surveys/{type}")
    fun getSurveyQuestions(@Path("facilityId") facilityId: String, @Path("type") type: String): Deferred<Response<SurveyObject>>

    /**
     * Sends no token. The reply is a flat map of strings.
     */
    @POST("facilities/{facilityId}/survey-answers")
    fun submitSurvey(@Path("facilityId") facilityId: String, @Body answers: SurveyAllAnswersObject): Deferred<Response<HashMap<String, String>>>

    // Video calls

    @GET("calls/{callId}")
    suspend fun getVideoCall(@Path("callId") callId: String): VideoCallObject

    /** The procedure's ringing or running call. */
    @GET("calls/current")
    fun getMeetingInvite(@Header("Authorization") token: String, @Query("conferenceId") conferenceId: String?, @Query("identityId") identityId: String?): Deferred<Response<VideoCallObject>>

    /**
     * Keyed by meeting id, not call id. A null phoneNumber makes Retrofit leave that query
     * parameter out.
     */
    @POST("meetings/{meetingId}/answer")
    fun acceptVideoConference(@Path("meetingId") meetingId: String, @Query("accept") isAccept: Boolean, @Query("phoneNumber") phoneNumber: String?): Deferred<Response<VideoCallObject>>

    /**
     * A null callId drops the callId parameter from the URL.
     */
    @POST("calls/answer")
    fun acceptVideoCall(@Header("Authorization") token: String, @Query("accept") accepted: Boolean, @Query("callId") callId: String?): Deferred<Response<VideoCallObject>>

    /**
     * Looks the call up by call id. A null callId sends no id at all.
     */
    @GET("calls/status")
    fun getVideoConferenceStatus(@Header("Authorization") token: String, @Query("callId") callId: String?): Deferred<Response<VideoCallObject>>

    /**
     * Gives the same response type as getVideoConferenceStatus, but looked up by update id instead
     * of call id.
     */
    @GET("updates/call")
    fun getVideoConferenceStatusAsync(@Header("Authorization") token: String, @Query("updateId") updateId: String?): Deferred<Response<VideoCallObject>>

    /** 200 while the call still rings on this device. */
    @PUT("calls/ringing")
    fun updateVideoConferenceStatus(@Query("deviceToken") deviceToken: String?, @Query("videoId") videoId: String?): Deferred<Response<VideoCallObject>>
}
