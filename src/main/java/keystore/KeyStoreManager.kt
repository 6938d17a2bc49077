package keystore

import android.content.Context
import android.os.Build
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.security.Key
import java.security.KeyStore

/**
 * Holds the key "uniqueKey" that AppPrefs encrypts its values with: in AndroidKeyStore from API 23,
 * before that in a keystore file of the app.
 */
class KeyStoreManager(context: Context) {

    val keyFile = File(context.filesDir, "uniqueKey.keystore")
    val keyPassword: CharArray = context.packageName.toCharArray()

    fun androidKeyStore(): KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    fun legacyKeyStore(): KeyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
        // A missing file gives an empty store, so the key lookup finds nothing.
        if (keyFile.exists()) FileInputStream(keyFile).use { load(it, keyPassword) } else load(null, keyPassword)
    }

    fun key(): Key {
        val store = if (SdkVersion.sdkInt >= Build.VERSION_CODES.M) androidKeyStore() else legacyKeyStore()
        // getKey returns null when the "uniqueKey" alias is absent from the chosen store.
        return store.getKey("uniqueKey", null)
    }

    fun logError(e: Throwable) {
        Log.e("KeyStoreManager", "key store error", e)
    }
}
