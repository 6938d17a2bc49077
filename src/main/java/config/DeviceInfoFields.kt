package config

/** The app and SDK names and versions that DeviceInfo.loadDeviceInfo reports. */
object DeviceInfoFields {
    /**
     * These values are reported as they are. appId equals the package of R.
     */
    const val appName = "Receiver"
    const val appId = "com.cyrilin.receiver"
    const val sdkName = "amazon-chime-sdk"
    const val sdkVersion = "stand-in"
}
