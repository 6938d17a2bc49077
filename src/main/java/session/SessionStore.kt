package session

import android.util.Base64
import app.invite.tasks.RegistrationResponse
import com.google.gson.Gson
import preferences.AppPrefs

/**
 * The signed-in identity: the server response that registration and joining save in AppPrefs.
 * Every member gives "" (or null) while nothing is saved.
 */
object SessionStore {
    private const val SERVER_RESPONSE_KEY = "applications.ease.com.easereceiverapp.registeruser.SERVER_RESPONSE__JSON"

    /** The saved registration or join response; null when none is saved or it does not parse. */
    @JvmStatic
    fun registration(): RegistrationResponse? = try {
        // Malformed JSON makes Gson throw JsonSyntaxException, a RuntimeException, so it reads as
        // no registration.
        Gson().fromJson(AppPrefs.getString(SERVER_RESPONSE_KEY), RegistrationResponse::class.java)
    } catch (e: RuntimeException) {
        null
    }

    /** The Authorization value the backend checks: "Basic " + base64("accessId:secretKey"). */
    @JvmStatic
    fun getToken(): String {
        val saved = registration()
        // Without an access id there is no token. A missing secret key still gives one, as
        // "accessId:".
        val accessId = saved?.accessId ?: return ""
        val pair = "$accessId:${saved.secretKey ?: ""}".toByteArray(Charsets.UTF_8)
        // NO_WRAP keeps the header on one line. For example, "a" and "b" give "Basic YTpi".
        return "Basic " + Base64.encodeToString(pair, Base64.NO_WRAP)
    }

    /** This receiver's id (the access id). */
    @JvmStatic
    fun getUserId(): String = registration()?.let { it.accessId ?: it.id } ?: ""

    @JvmStatic
    fun getSecretKey(): String = registration()?.secretKey ?: ""

    /**
     * Falls back to id when procedureId is absent.
     */
    @JvmStatic
    fun getProcedureId(): String = registration()?.let { it.procedureId ?: it.id } ?: ""

    @JvmStatic
    fun getPatientId(): String = registration()?.id ?: ""

    /** The code of the patient's QR, checked when the care team admits the patient. */
    @JvmStatic
    fun getAccessCode(): String = registration()?.senderAccessCode ?: ""
}
