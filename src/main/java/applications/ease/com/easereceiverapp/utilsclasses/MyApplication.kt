/*
 * Sets up app-wide state when the process starts and checks for app updates each time an activity
 * resumes. onCreate publishes the instance, registers for activity lifecycle callbacks, points
 * AppPrefs at the preferences file and a KeyStoreManager, and then makes sure an AES key named
 * uniqueKey exists. AppPrefs.store must be assigned before the key lookup, since the lookup, the
 * key generation and every error log go through it. The companion flags are process-wide, and only
 * isUpdateRequired is read here, to stop further update checks.
 */
package applications.ease.com.easereceiverapp.utilsclasses

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import app.errorui.checkAppUpdate
import app.troubleshooting.TroubleshootingReporter
import preferences.AppPrefs
import keystore.KeyStoreManager
import keystore.SdkVersion
import network.ApiClient
import java.io.FileOutputStream
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.cert.CertificateException
import javax.crypto.KeyGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class MyApplication : Application(), Application.ActivityLifecycleCallbacks {

    /**
     * Runs for every activity in the app because onCreate registers this object for lifecycle
     * callbacks.
     */
    override fun onActivityResumed(activity: Activity) {

        // Only the version name and code are read.
        val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        val versionName = packageInfo.versionName
        val versionCode = packageInfo.versionCode
        // Example: versionName 2.1 with versionCode 40 gives "2.1-40".
        val appVersion = "$versionName-$versionCode"

        // The update check repeats on every resume until isUpdateRequired becomes true.
        if (!isUpdateRequired) {
            val api = ApiClient.procedureApi()

            try {
                // The check runs on a background dispatcher, so this method returns without
                // waiting. Several resumes in a row can start several checks at once.
                GlobalScope.launch(Dispatchers.Default) {
                    checkAppUpdate(api, appVersion, versionName)
                }
            } catch (e: Exception) { }
        }
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    companion object {
        /**
         * Set in onCreate, and reading it earlier throws because it is lateinit.
         */
        lateinit var instance: MyApplication
            private set
        var isInForeground = false
        var isLocked = false
        var isCaptureBlocked = false
        var isUpdateRequired = false
        var cachedBitmap: Bitmap? = null
    }

    override fun onCreate() {
        super.onCreate()

        instance = this
        registerActivityLifecycleCallbacks(this)

        // Initialize the shared preferences and the key store
        AppPrefs.preferences = getSharedPreferences(
            "easePatientMgrPrefs",
            Context.MODE_PRIVATE
        )

        AppPrefs.store = KeyStoreManager(applicationContext)

        // Example: sdkInt 21 takes the second branch, where a key in either store counts. sdkInt
        // 17 checks only the legacy store, and 23 or above checks only AndroidKeyStore.
        val sdkInt = SdkVersion.sdkInt
        // Stays false if a lookup throws, which leads to key generation below.
        var keyExists = false
        // Look for the key in the keystore used on this API level
        try {
            keyExists = when {
                sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR2 -> AppPrefs.store.legacyKeyStore().isKeyEntry("uniqueKey")
                sdkInt < Build.VERSION_CODES.M -> AppPrefs.store.androidKeyStore().isKeyEntry("uniqueKey") || 
                               AppPrefs.store.legacyKeyStore().isKeyEntry("uniqueKey")
                else -> AppPrefs.store.androidKeyStore().isKeyEntry("uniqueKey")
            }
        } catch (e: KeyStoreException) {
            AppPrefs.store.logError(e)
        } catch (e: CertificateException) {
            AppPrefs.store.logError(e)
        } catch (e: IOException) {
            AppPrefs.store.logError(e)
        } catch (e: NoSuchAlgorithmException) {
            AppPrefs.store.logError(e)
        }

        if (!keyExists) {
            // The event is reported before generation starts, so it is sent even if generation
            // fails.
            TroubleshootingReporter(this).report("ENCRYPTION_KEY_GENERATED")

            // KeyGenParameterSpec needs API 23. There the 256-bit key is created inside
            // AndroidKeyStore for encryption and decryption with CBC and PKCS7 padding.
            if (sdkInt >= Build.VERSION_CODES.M) {
                try {
                    val keyGenerator = KeyGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore"
                    )
                    val builder = KeyGenParameterSpec.Builder(
                        "uniqueKey", KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    )
                        .setKeySize(256)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    keyGenerator.init(builder.build())
                    keyGenerator.generateKey()
                } catch (e: NoSuchAlgorithmException) {
                    AppPrefs.store.logError(e)
                } catch (e: NoSuchProviderException) {
                    AppPrefs.store.logError(e)
                } catch (e: InvalidAlgorithmParameterException) {
                    AppPrefs.store.logError(e)
                }
            } else {
                // Without AndroidKeyStore the key is kept in a file-backed keystore
                try {
                    // Below API 23 the key is generated in process memory and added to the legacy
                    // keystore. The whole store is then written to keyFile, protected with
                    // keyPassword.
                    val generator = KeyGenerator.getInstance("AES")
                    generator.init(256)
                    val secretKey = generator.generateKey()
                    val entry = KeyStore.SecretKeyEntry(secretKey)
                    val keyStore = AppPrefs.store.legacyKeyStore()
                    keyStore.setEntry("uniqueKey", entry, KeyStore.PasswordProtection(null))
                    keyStore.store(FileOutputStream(AppPrefs.store.keyFile), AppPrefs.store.keyPassword)
                } catch (e: NoSuchAlgorithmException) {
                    AppPrefs.store.logError(e)
                } catch (e: CertificateException) {
                    AppPrefs.store.logError(e)
                } catch (e: KeyStoreException) {
                    AppPrefs.store.logError(e)
                } catch (e: IOException) {
                    AppPrefs.store.logError(e)
                }
            }
        }
    }
}
