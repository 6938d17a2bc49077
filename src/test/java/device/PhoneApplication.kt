package device

import android.app.Activity
import android.app.Instrumentation
import android.os.Bundle
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import com.google.firebase.provider.FirebaseInitProvider
import java.lang.reflect.Method
import org.robolectric.Robolectric
import org.robolectric.TestLifecycleApplication

/**
 * The app as the phone runs it: the manifest's content provider that starts Firebase runs before
 * Application.onCreate, which Robolectric skips (robolectric#8461), and the screens a test leaves
 * open are closed when it ends, as the phone closes an app, so that their polling stops; what
 * they had still queued on the main thread is dropped with the test's looper.
 * Firebase starts once per JVM here, not once per app: Crashlytics' crash handler stays bound to
 * the first test's app and throws from the next ones, killing the coroutine workers that called
 * it; after each test the JVM's own handler is put back.
 * robolectric.properties names this class.
 */
class PhoneApplication : MyApplication(), TestLifecycleApplication {
    /**
     * Each open activity with its stage: 1 created or stopped, 2 started or paused, 3 resumed.
     * Updating a key keeps its place, so the order stays creation order.
     */
    private val open = LinkedHashMap<Activity, Int>()

    override fun onCreate() {
        // Must come before super.onCreate so Firebase is set up before the app uses it.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.cyrilin.receiver.firebaseinitprovider")
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, b: Bundle?) { open[a] = 1 }
            override fun onActivityStarted(a: Activity) { open[a] = 2 }
            override fun onActivityResumed(a: Activity) { open[a] = 3 }
            override fun onActivityPaused(a: Activity) { open[a] = 2 }
            override fun onActivityStopped(a: Activity) { open[a] = 1 }
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) { open.remove(a) }
        })
    }

    override fun beforeTest(method: Method) {}
    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
        val instrumentation = Instrumentation()
        // Newest first, as a back stack unwinds; runCatching keeps one failing activity from
        // leaving the rest open.
        for ((activity, state) in open.entries.reversed()) runCatching {
            // Only the steps an activity has not yet passed: a resumed one pauses, a started one
            // stops, and every one is destroyed.
            if (state == 3) instrumentation.callActivityOnPause(activity)
            if (state >= 2) instrumentation.callActivityOnStop(activity)
            instrumentation.callActivityOnDestroy(activity)
        }
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler)
    }

    companion object {
        /**
         * Captured when this class loads, before any app in the JVM starts Firebase and replaces
         * the handler.
         */
        private val jvmHandler = Thread.getDefaultUncaughtExceptionHandler()
    }
}
