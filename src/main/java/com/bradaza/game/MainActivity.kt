/*
 * Hosts the native game engine inside an Android activity and answers the engine's calls for
 * platform services: web views, dialogs, permissions, regions, storage, memory, thermal data,
 * clipboard, orientation and notifications. The companion's static block loads the engine library
 * and fills lookup tables, and later steps read those tables by integer category. onCreate checks
 * the package and allows only one instance, then asks for category 0 permissions. Category 0 has
 * no permissions, so the bootstrap branch of onRequestPermissionsResult runs at once.
 * runPreEngineTasks waits on meta fetch, region detection and the splash, each with a timeout,
 * before it reports the bootstrap result to native code. Lifecycle callbacks start and stop the
 * disk poller, the display and foldable listeners, and the thermal thread, and they pass each
 * change to the registered LifecycleCallback list and to native code.
 */
package com.bradaza.game

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Uri
import android.opengl.EGL14
import android.opengl.EGLDisplay
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.StatFs
import android.os.VibrationEffect
import android.os.storage.StorageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.KeyEvent
import android.view.PointerIcon
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebView

import androidx.annotation.Keep
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.view.Surface
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.window.layout.WindowMetricsCalculator

import app.GameContext
import app.callbacks.DisplayRotationListener
import app.callbacks.ImeEditText
import app.callbacks.LogOverlayDialog
import app.callbacks.MainActivityClickListener
import app.callbacks.TextInputDialog
import app.callbacks.ThermalStatusListener

import events.LifecycleEventBus

import com.bradaza.anr.ANRError
import com.bradaza.game.preenginetasks.MetaFetchTask
import com.bradaza.game.preenginetasks.RegionDetectionTask
import com.bradaza.game.utility.RegionDetectionAPI
import com.google.androidgamesdk.GameActivity

import handles.ConsumerHandle

import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Locale
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import mapping.DiskStateMapper

import web.OpenUrlRunnable

import watchdog.AnrMonitor

import support.ApkIntegrityChecker
import support.EngineBridge
import support.FoldableTracker
import support.IntActionRunnable
import support.LoadWebRunnable
import support.NotificationRunnable
import support.ShareRunnable
import support.SimpleActionRunnable
import support.SoftInputRunnable
import support.StringActionRunnable
import support.ViewActionRunnable
import support.VibrationHelper
import support.WebDialogCloseCallback

import prefs.GeoIpPreferences

class MainActivity : GameActivity() {

    /**
     * The companion holds the external functions, the thread and the lookup tables shared by every
     * instance, plus static helpers that take the activity as a parameter.
     */
    companion object {
        @JvmStatic
        external fun nativeHeightOfEditText(height: Int)

        @JvmStatic
        external fun onPushDeeplink(deeplink: String?)

        @JvmStatic
        private external fun isAdrenoGpu(): Boolean

        @JvmStatic
        private external fun nativeCallKeyboardCallback(text: String)

        @JvmStatic
        private external fun nativeCallKeyboardCallbackCancelled(text: String)

        @JvmStatic
        private external fun nativeRequestPermissionResult(requestCode: Int, permissionGranted: Boolean)

        @JvmStatic
        private external fun nativeBootstrapPermissionsResult(allPermissionsGranted: Boolean)

        @JvmStatic
        private external fun nativeSetWindowSize(width: Int, height: Int)

        @JvmStatic
        private external fun nativePhoneCapabilitiesResult(hasPhoneCapabilities: Boolean)

        @JvmStatic
        private external fun nativeThermalEvent(thermalIdx: Int)

        /**
         * Holds the running thermal poller. It is cleared before each deliberate interrupt, so
         * runThermalChecker can tell a requested stop from an unexpected one.
         */
        @JvmField
        var thermalThread: Thread? = null

        /**
         * Counts every constructed MainActivity. onCreate lets an instance go on only while this
         * equals 1.
         */
        @JvmField
        var instanceCount = 0

        /**
         * The forecast window passed to getThermalHeadroom. setThermalHeadroomForecast keeps it at
         * 1 or more.
         */
        @JvmField
        var thermalForecastSeconds = 30

        /**
         * Points to the first instance built, set under the class lock in the instance init block.
         */
        @JvmField
        var instance: MainActivity? = null

        @JvmField
        val emptyPermissions: Array<String> = arrayOf()

        /**
         * Maps a PowerManager thermal status to the index passed to nativeThermalEvent. Statuses 0
         * to 6 map to themselves, and any other status becomes -1 in onReadyToDraw.
         */
        @JvmField
        val mobileThermalMap = HashMap<Int, Int>()

        /**
         * Maps a permission category to the runtime permissions it needs. The category also serves
         * as the request code, so results come back keyed by the same number.
         */
        @JvmField
        val mobilePermissionMap = HashMap<Int, Array<String>>()

        /**
         * Maps the type numbers used by openOSSettings to system settings actions.
         */
        @JvmField
        val osSettingsMap = HashMap<Int, String>()

        /**
         * Runs once when the class first loads, before any instance exists, so the external
         * functions can be bound.
         */
        init {
            try {
                System.loadLibrary("game")
            } catch (e: UnsatisfiedLinkError) {
                GameApplication.logError("Error loading libgame.so")
                // On a load failure, sets the bit for libgame.so in the integrity flags. If the
                // name is missing from the index map, the default of -1 makes the shift set bit
                // 31, because Kotlin masks the shift count to five bits.
                ApkIntegrityChecker.corruptionFlags =
                    ApkIntegrityChecker.corruptionFlags or (1 shl ApkIntegrityChecker.LibraryErrorMap.libraryIndices.getOrDefault(
                        "libgame.so", -1
                    ))
            }

            try {
                mobileThermalMap[0] = 0
                mobileThermalMap[1] = 1
                mobileThermalMap[2] = 2
                mobileThermalMap[3] = 3
                mobileThermalMap[4] = 4
                mobileThermalMap[5] = 5
                mobileThermalMap[6] = 6
            } catch (e: Exception) {
                Log.w("MainActivity", "Failed to populate MOBILE_THERMAL_MAP", e)
            }

            try {
                mobilePermissionMap[0] = arrayOf()
                mobilePermissionMap[1] = arrayOf()
                mobilePermissionMap[2] =
                    arrayOf(Manifest.permission.RECORD_AUDIO)
                // POST_NOTIFICATIONS exists only from API 33. On older devices category 3 has no
                // entry, so checkPermissions and requestPermissions treat it as empty.
                if (Build.VERSION.SDK_INT >= 33) {
                    mobilePermissionMap[3] =
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                }
                mobilePermissionMap[4] = arrayOf()
                mobilePermissionMap[5] =
                    arrayOf(Manifest.permission.CAMERA)
            } catch (e: Exception) {
                Log.w("MainActivity", "Failed to populate MOBILE_PERMISSION_MAP", e)
            }

            osSettingsMap[1] = Settings.ACTION_SETTINGS
            osSettingsMap[2] = Settings.ACTION_WIFI_SETTINGS
            osSettingsMap[3] = Settings.ACTION_INTERNAL_STORAGE_SETTINGS
        }

        /**
         * Reads free and total bytes of the app's external files volume and reports to native code
         * only when the coarse state changes. Example: with 64 GiB total and 5 GiB free, the 10%
         * line is 6.4 GiB, so the state is 3, the percent is 100*5/64 = 7 after integer division,
         * and the megabytes are 5120.
         */
        @JvmStatic
        fun checkDiskSpace(mainActivity: MainActivity) {
            val storageDirectory = mainActivity.getExternalStorageDirectory()
            val statFs = StatFs(storageDirectory)
            val availableBytes = statFs.availableBytes
            val totalBytes = statFs.totalBytes
            // 4: at least 10% free, 3: some space left, 2: none left
            val newStorageState = when {
                // The 10% threshold is computed in float and then truncated to a long.
                availableBytes >= (totalBytes * 10.0f / 100.0f).toLong() -> 4
                availableBytes > 0 -> 3
                else -> 2
            }
            // lastDiskState starts at 1 from onCreate and no computed state equals 1, so the first
            // check after startup always reports.
            if (newStorageState != mainActivity.lastDiskState) {
                mainActivity.nativeDiskSpaceReceiver(
                    DiskStateMapper.toNativeState(newStorageState),
                    (100 * availableBytes / totalBytes).toInt(),
                    (availableBytes / 1048576).toInt()
                )
                mainActivity.lastDiskState = newStorageState
            }
        }

        /**
         * The dialog result is shifted down by one: a result code of 2 sends the text and 1
         * cancels. Other nonzero codes do nothing. The text is trimmed of every character up to
         * and including space before native code sees it.
         */
        @JvmStatic
        fun handleKeyboardResult(activity: MainActivity, resultCode: Int, result: ImeEditText) {
            if (resultCode == 0) {
                throw NullPointerException()
            }
            // On send the callback fires before the dialog is dismissed. On cancel the dialog is
            // dismissed first, and only if it is showing.
            when (resultCode - 1) {
                1 -> { // send
                    nativeCallKeyboardCallback(result.text.toString().trim { it <= ' ' })
                    activity.keyboardDialog!!.dismiss()
                }

                0 -> { // cancel
                    if (activity.keyboardDialog!!.isShowing) {
                        activity.keyboardDialog!!.dismiss()
                    }
                    nativeCallKeyboardCallbackCancelled(result.text.toString().trim { it <= ' ' })
                }
            }
        }

        /**
         * Reports a cancel with empty text, and only when a keyboard dialog exists. With no
         * dialog, native code gets no callback.
         */
        @JvmStatic
        fun cancelKeyboardDialog(activity: MainActivity) {
            activity.keyboardDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
                nativeCallKeyboardCallbackCancelled("")
            }
        }

        /**
         * Runs the blocking startup sequence: meta fetch, then region detection, then the splash
         * wait, then the bootstrap result. Each wait has a timeout, so the worst case blocks for 5
         * + 5 + 0.5 = 10.5 seconds. It blocks its caller, so it belongs off the UI thread.
         */
        @JvmStatic
        fun runPreEngineTasks(activity: MainActivity) {
            activity.runOnUiThread(SimpleActionRunnable(activity, 2))

            // Both waits share one fair semaphore that onCreate creates with zero permits.
            // tryAcquire succeeds only after a release on it, and a timeout only logs a warning
            // before the flow goes on.
            if (!MetaFetchTask.finished) {
                activity.metaFetchTask.semaphore = activity.preEngineSemaphore
                Thread { MetaFetchTask.fetchMeta(activity.metaFetchTask) }.start()
                try {
                    val startTime = System.currentTimeMillis()
                    if (activity.preEngineSemaphore!!.tryAcquire(5000, TimeUnit.MILLISECONDS)) {
                        GameApplication.logInfo("Meta Fetch: Pre-Engine semaphore acquired: ${System.currentTimeMillis() - startTime} ms")
                    } else {
                        Log.w("MainActivity", "Meta Fetch: Failed to acquire Pre-Engine semaphore: 5000 ms")
                    }
                } catch (e: InterruptedException) {
                    GameApplication.logError("Meta Fetch: Pre-Engine semaphore interrupted")
                }
            }

            val task = activity.regionDetectionTask
            if (!RegionDetectionTask.finished) {
                task.semaphore = activity.preEngineSemaphore
                // With a cached geo lookup, an empty stored region resets the task instead of
                // starting detection. In that branch this code itself starts nothing, so the wait
                // below can run its full 5 seconds.
                if (MetaFetchTask.regionDetectionEnabled) {
                    task.startDetection(false)
                } else {
                    val geoCachedRegion = GeoIpPreferences.get(task.context, "geoip_region", "")
                    if (geoCachedRegion.isEmpty()) {
                        task.useLocaleRegion()
                    } else {
                        task.startDetection(true)
                    }
                }
                try {
                    val startTime2 = System.currentTimeMillis()
                    if (activity.preEngineSemaphore!!.tryAcquire(5000, TimeUnit.MILLISECONDS)) {
                        GameApplication.logInfo("Region Detection: Pre-Engine semaphore acquired: ${System.currentTimeMillis() - startTime2} ms")
                    } else {
                        Log.w("MainActivity", "Region Detection: Failed to acquire Pre-Engine semaphore: 5000 ms")
                    }
                } catch (e: InterruptedException) {
                    GameApplication.logError("Region Detection: Pre-Engine semaphore interrupted")
                }
            }

            // Region state is resolved after both tasks had their chance. The semaphore is then
            // dropped, so tasks that finish late have nothing left to release.
            activity.updateSystemRegion()
            activity.preEngineSemaphore = null

            try {
                val startTime3 = System.currentTimeMillis()
                // The splash semaphore starts with zero permits. After the 500 ms timeout the flow
                // continues, and the field is cleared either way.
                if (activity.splashSemaphore!!.tryAcquire(500, TimeUnit.MILLISECONDS)) {
                    GameApplication.logInfo("Splash semaphore acquired: ${System.currentTimeMillis() - startTime3} ms")
                } else {
                    Log.w("MainActivity", "Failed to acquire splash semaphore: 500 ms")
                }
            } catch (e: InterruptedException) {
                GameApplication.logError("Splash semaphore interrupted")
            }
            activity.splashSemaphore = null
            // Always reports success here, even after a timeout. A failure is reported only
            // through bootstrapFailed.
            nativeBootstrapPermissionsResult(true)
        }

        @JvmStatic
        fun showSplashScreen(activity: MainActivity) {
            // On Adreno GPUs the default EGL display is initialized before the splash page loads.
            // Major and minor versions are written into slots 0 and 1 of one array.
            if (isAdrenoGpu()) {
                val display: EGLDisplay? = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
                val version = IntArray(2)
                if (display != null) {
                    EGL14.eglInitialize(display, version, 0, version, 1)
                }
            }
            // The splash URL carries Locale.toString() and the ISO3 language, for example
            // locale=en_US&lang=eng.
            activity.loadWeb(
                "file:///android_asset/bootstrap/splash.html?locale=${activity.getSystemLocale()}&lang=${activity.getSystemLanguage()}",
                null
            )
        }

        /**
         * Samples thermal headroom every 5 seconds until interrupted. The rate is the change per
         * second, for example 0.60 to 0.70 over 5 s gives 0.02. A sample is reported only when it
         * differs from the last reported value by more than 0.01, and the first loop always
         * reports because the starting value is -1.
         */
        @JvmStatic
        fun runThermalChecker(activity: MainActivity) {
            val powerManager = activity.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            try {
                var prevHeadroom = powerManager.getThermalHeadroom(thermalForecastSeconds)
                Thread.sleep(5000)
                var prevReportedHeadroom = -1.0f
                while (!Thread.interrupted()) {
                    val currentHeadroom = powerManager.getThermalHeadroom(thermalForecastSeconds)
                    val rate = (currentHeadroom - prevHeadroom) / 5.0f
                    if (Math.abs(currentHeadroom - prevReportedHeadroom) > 0.01f) {
                        activity.nativeThermalHeadRoom(currentHeadroom, rate)
                        prevReportedHeadroom = currentHeadroom
                    }
                    Thread.sleep(5000)
                    prevHeadroom = currentHeadroom
                }
            } catch (e: Exception) {
                // An interrupt during sleep lands here. A deliberate stop has already cleared
                // thermalThread, so only an unexpected exit is logged and clears it.
                if (thermalThread != null) {
                    Log.e("MainActivity", "THERMAL:checker interrupted unexpectedly", e)
                    thermalThread = null
                }
            }
        }

        @JvmStatic
        fun finishWeb(activity: MainActivity) {
            activity.closeWeb()
        }

        @JvmStatic
        fun onThermalStatus(status: Int) {
            val mappedStatus = mobileThermalMap[status] ?: -1
            nativeThermalEvent(mappedStatus)
        }

        @JvmStatic
        fun bootstrapFailed() {
            nativeBootstrapPermissionsResult(false)
        }

        /** Ok on the "Permissions Denied" alert: reports the failed bootstrap and closes the app. */
        @JvmStatic
        fun onDialogConfirmed() {
            bootstrapFailed()
            instance!!.finish()
        }

        @JvmStatic
        fun notifyRotationChanged(activity: MainActivity, rotation: Int) {
            activity.onRotationChanged(rotation)
        }
    }

    /**
     * An unknown or empty category counts as granted. Otherwise every permission must return
     * PERMISSION_GRANTED, and the first denial ends the loop.
     */
    @Keep
    fun checkPermissions(category: Int): Boolean {
        val permissionArray = mobilePermissionMap[category]
        if (permissionArray != null && permissionArray.isNotEmpty()) {
            var allGranted: Boolean = true
            for (permission in permissionArray) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }
            return allGranted
        } else {
            return true
        }
    }

    /**
     * Lets other objects follow this activity's resume, pause and destroy events. They are called
     * in list order after the activity's own work.
     */
    interface LifecycleCallback {
        fun onActivityResume()
        fun onActivityPause()
        fun onActivityDestroy()
    }

    lateinit var screenshotManager: ScreenshotManager

    lateinit var audioManager: AppAudioManager

    lateinit var vibrationHelper: VibrationHelper

    /**
     * Holds the last disk state sent to native code, so checkDiskSpace can skip unchanged states.
     */
    var lastDiskState = 0

    var handler: Handler? = null

    var batteryReceiver: BatteryLevelReceiver? = null

    /**
     * Created in onCreate. Every later lifecycle override iterates it, so it must be set before
     * super.onCreate can trigger them.
     */
    lateinit var lifecycleCallbacks: ArrayList<LifecycleCallback>

    var engineBridge: EngineBridge? = null

    var debugInfoShown = false

    val foldableTracker = FoldableTracker()

    /**
     * Created with zero permits and fair ordering. runPreEngineTasks waits on it for the splash
     * and then sets it to null.
     */
    var splashSemaphore: Semaphore? = Semaphore(0, true)

    /**
     * Set only for the duration of onCreate through runPreEngineTasks. Tasks receive it through
     * their semaphore field.
     */
    var preEngineSemaphore: Semaphore? = null

    lateinit var metaFetchTask: MetaFetchTask

    lateinit var regionDetectionTask: RegionDetectionTask

    var displayListener: DisplayRotationListener? = null

    @JvmField
    var systemRegion: String? = null

    var webDialog: WebViewDialog? = null

    var keyboardDialog: TextInputDialog? = null

    @JvmField
    var messageDialog: LogOverlayDialog? = null

    @JvmField
    var gravityX = 0.0f

    @JvmField
    var lastRotation = -1

    var deferredInitFlag = 1

    /**
     * 1 allows initialization and 0 defers it. setCommandLine chooses the value and isInitAllowed
     * reads it.
     */
    var initState = 1

    /**
     * The orientation the manifest requested at creation. requestOrientation mode 0 restores it.
     */
    var savedOrientation = -1

    /**
     * The last mode passed to requestOrientation. onCreate sets it to 0.
     */
    @JvmField
    var orientationMode = -1

    /**
     * Polls disk space and schedules itself again after 60 seconds. onPause removes the pending
     * post, and onResume restarts the chain only when a handler exists.
     */
    val diskSpaceChecker: Runnable = object : Runnable {
        override fun run() {
            checkDiskSpace(this@MainActivity)
            this@MainActivity.handler!!.postDelayed(this, 60000)
        }
    }

    /**
     * Fair and starting at zero permits. showAlert blocks on it until a permit is released.
     */
    val alertSemaphore = Semaphore(0, true)

    /**
     * The last window size sent to native code. A null value forces the next updateWindowRect to
     * send.
     */
    var windowRect: Rect? = null

    /**
     * Forwards each ANR that the shared monitor detects to native code. The same object is added
     * and removed, so the contains checks find it.
     */
    val anrListener: AnrMonitor.AnrListener = object : AnrMonitor.AnrListener {
        override fun onAnr(anrError: ANRError) {
            nativeCDNiANRHandler(anrError)
        }
    }

    init {
        // Synchronized on the class so two instances built at once cannot both count as the first.
        synchronized(MainActivity::class.java) {
            instanceCount++
            if (instance == null) {
                instance = this
            }
        }
    }

    fun getSurfaceView(): GameActivity.InputEnabledSurfaceView {
        return super.mSurfaceView
    }


    /**
     * Volume keys are consumed only when the audio manager handles the change. Otherwise, and for
     * key-up events, the default dispatch runs.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event!!.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    if (this.audioManager.adjustVolume(1)) {
                        return true
                    }
                }
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    if (this.audioManager.adjustVolume(-1)) {
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Stops the thermal thread and then ends the whole process, so finishing also ends native
     * state and static fields. The field is cleared before the interrupt so the thread exits
     * quietly.
     */
    @Keep
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
        val thread = thermalThread
        if (thread != null) {
            thermalThread = null
            thread.interrupt()
        }
        System.exit(0)
    }

    /**
     * Passes 1 for landscape and 0 for portrait. Other orientations are not reported, but the
     * window size is checked in every case.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onOrientationChanged(1)
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            onOrientationChanged(0)
        }
        updateWindowRect()
    }

    /**
     * Many steps here run before super.onCreate: integrity, window setup, JNI setup, the
     * pre-engine semaphore and the task objects. Later code in this method and in other callbacks
     * relies on these fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        var bundle: Bundle? = null
        if (Looper.myLooper() != Looper.getMainLooper()) {
            GameApplication.logError("MainActivity.onCreate called from non-main thread")
        }
        // A nonzero code shows a dialog that cannot be cancelled. A nested Looper.loop then blocks
        // further startup, and Accept calls finish, which exits the process.
        val errorCode = ApkIntegrityChecker.verify()
        if (errorCode != 0) {
            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setCancelable(false)
            dialogBuilder.setMessage("APK corrupted with error $errorCode, please reinstall")
            dialogBuilder.setPositiveButton("Accept",
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    this.finish()
                })
            dialogBuilder.create().show()
            try {
                Looper.loop()
            } catch (e: RuntimeException) {

            } catch (e: UnsatisfiedLinkError) {

            }
            finish()
        }
        // Must be requested before the content is set up.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        hideSystemBars()
        updateWindowRect()
        nativePhoneCapabilitiesResult((getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).phoneType != TelephonyManager.PHONE_TYPE_NONE)
        LifecycleEventBus.of(this).post(Lifecycle.Event.ON_CREATE)
        preEngineSemaphore = Semaphore(0, true)
        metaFetchTask = MetaFetchTask()
        regionDetectionTask = RegionDetectionTask(GameContext(this))
        initializeJni()
        nativeInitEventDispatcher()
        savedOrientation = requestedOrientation
        orientationMode = 0
        lifecycleCallbacks = ArrayList()
        ActivityStateHandler(this)
        // Only the first created instance may continue
        val activity = instance
        // Any other instance exits the process before super.onCreate runs, for example a second
        // activity created by a relaunch.
        val allowed = if (instanceCount == 1 && this === activity) 1 else 0
        if (allowed == 0) {
            System.exit(0)
            return
        }
        super.onCreate(savedInstanceState)
        try {
            if ((packageManager.getApplicationInfo(applicationContext.packageName,
                    0).flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            ) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
        try {
            val activityInfo: ActivityInfo
            if (Build.VERSION.SDK_INT >= 33) {
                activityInfo = packageManager.getActivityInfo(intent.getComponent()!!,
                    PackageManager.ComponentInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
            } else {
                activityInfo = packageManager.getActivityInfo(intent.getComponent()!!, PackageManager.GET_META_DATA)
            }
            bundle = activityInfo.metaData
        } catch (e3: PackageManager.NameNotFoundException) {
            e3.printStackTrace()
        }
        // The activity's meta-data may name another native library, which is loaded in addition to
        // the one loaded by the companion.
        if (bundle != null) {
            var libName = bundle.getString("android.app.lib_name")
            if (libName != null) {
                System.loadLibrary(libName)
            }
        }
        var decorView = getWindow().getDecorView()
        decorView.setKeepScreenOn(true)
        // Before API 30, the listener hides the bars again whenever the system shows them.
        if (Build.VERSION.SDK_INT < 30) {
            decorView.setOnSystemUiVisibilityChangeListener(object : View.OnSystemUiVisibilityChangeListener {
                override fun onSystemUiVisibilityChange(visibility: Int) {
                    GameApplication.logInfo("onSystemUiVisibilityChange : $visibility")
                    this@MainActivity.hideSystemBars()
                }
            })
        }
        // A deep link in the launching intent goes to native code. Links that arrive later come
        // through onNewIntent.
        var data = intent.getData()
        if (data != null) {
            GameApplication.logInfo("onCreate - Found deep-link data : $data")
            Companion.onPushDeeplink(data.toString())
        }
        audioManager = AppAudioManager(this)
        audioManager.start()
        screenshotManager = ScreenshotManager(this)
        vibrationHelper = VibrationHelper(applicationContext)
        NetworkStateManager.init()
        // Set to 1 so the first disk check always differs and reports.
        lastDiskState = 1
        // Category 0 maps to an empty array, so this leads straight into the bootstrap branch of
        // onRequestPermissionsResult on this thread.
        requestPermissions(0)
        displayListener = DisplayRotationListener(this)
        nativeSetSystemLanguage(getResources().getConfiguration().getLocales().get(0).language)
        foldableTracker.attach(this)
        mSurfaceView.setPointerIcon(PointerIcon.getSystemIcon(this, PointerIcon.TYPE_NULL))
    }

    /**
     * Tears down what onCreate and later calls set up: the battery receiver, the registered
     * callbacks and the screenshot thread.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isChangingConfigurations()) {
            val configChanges = getChangingConfigurations()
            // A configuration change whose mask has the top bit set ends the process instead of
            // letting the activity be recreated.
            if ((Int.MIN_VALUE and configChanges) != 0) {
                GameApplication.logError("Unsupported config change: ${String.format("0x%08X", configChanges)}")
                System.exit(0)
            }
        }
        val receiver = this.batteryReceiver
        if (receiver != null) {
            unregisterReceiver(receiver)
            this.batteryReceiver = null
        }
        for (callback in lifecycleCallbacks) {
            callback.onActivityDestroy()
        }
        // quitSafely lets queued screenshot work finish. Clearing the field keeps a second destroy
        // from quitting it again.
        val manager = screenshotManager
        val thread = manager.handlerThread
        if (thread != null) {
            thread.quitSafely()
            manager.handlerThread = null
        }
    }

    /**
     * Only ACTION_VIEW intents with data are forwarded as deep links.
     */
    override fun onNewIntent(intentInstance: Intent?) {
        super.onNewIntent(intentInstance)
        if (intentInstance != null) {
            if (Intent.ACTION_VIEW == intentInstance.action) {
                val data = intentInstance.getData()
                if (data != null) {
                    GameApplication.logInfo("onNewIntent - Found deep-link data : $data")
                    Companion.onPushDeeplink(data.toString())
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        handler?.removeCallbacks(diskSpaceChecker)
        for (callback in lifecycleCallbacks) {
            callback.onActivityPause()
        }
    }

    /**
     * Called once the engine can draw. It registers the thermal status listener and starts the
     * shared ANR monitor if it is not running. A failed listener setup is logged and does not
     * block the rest.
     */
    @Keep
    fun onReadyToDraw() {
        runOnUiThread(ViewActionRunnable(this, 2))
        try {
            val powerManager = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            // Each status change is mapped through mobileThermalMap before it reaches native code.
            powerManager.addThermalStatusListener(ThermalStatusListener())
        } catch (e: Exception) {
            Log.w("MainActivity", "Failed to setup thermal status listener", e)
        }
        val monitor: AnrMonitor? = GameApplication.anrMonitor
        if (monitor != null && !monitor.isAlive) {
            GameApplication.anrMonitor!!.start()
        }
    }

    /**
     * Handles both real dialog results and the call requestPermissions makes itself for empty
     * categories. Empty grant results count as all granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var allGranted = true
        val length = grantResults.size
        var i = 0
        while (true) {
            if (i >= length) {
                break
            } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false
                break
            } else {
                i++
            }
        }
        // Request code 0 is bootstrap. When permissions are granted and no integrity flag is set,
        // a background thread continues startup. Otherwise the game stops here or an alert closes
        // the app.
        if (requestCode == 0) {
            if (allGranted) {
                if (ApkIntegrityChecker.corruptionFlags != 0) {
                    GameApplication.logError("APK corrupted Game start aborted")
                } else {
                    Thread(ViewActionRunnable(this, 3)).apply {
                        intent.getStringExtra("args")
                    }.start()
                }
            } else {
                AlertDialog.Builder(this).setTitle("Permissions Denied")
                    .setMessage("Bootstrap permissions required to execute were not granted. The application will close.")
                    .setPositiveButton("Ok", MainActivityClickListener()).setCancelable(false).show()
            }
        } else {
            // For any other category the code and outcome go to native code.
            nativeRequestPermissionResult(requestCode, allGranted)
        }
    }

    /**
     * Restarts the disk poller right away, then notifies callbacks. Volume keys drive the music
     * stream, the game's audio.
     */
    override fun onResume() {
        super.onResume()
        updateWindowRect()
        audioManager.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC)
        if (handler != null) {
            diskSpaceChecker.run()
        }
        for (callback in lifecycleCallbacks) {
            callback.onActivityResume()
        }
    }

    /**
     * The display listener and the foldable tracker start here and are stopped in onStop.
     */
    override fun onStart() {
        super.onStart()
        (getApplicationContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
            .registerDisplayListener(displayListener, null)
        foldableTracker.start()
    }

    /**
     * Resets the audio mode and speakerphone, then detaches the foldable tracker and the display
     * listener.
     */
    override fun onStop() {
        super.onStop()
        val audioManager = this.audioManager
        audioManager.setMode(AudioManager.MODE_NORMAL)
        audioManager.forceSpeakerphoneForComms(false)
        // Stop delivering window layout updates to the foldable tracker
        val tracker = foldableTracker
        // The consumer handle is cancelled and removed under the adapter's lock, so no window
        // layout updates reach the tracker while stopped.
        val adapter = tracker.layoutInfoAdapter
        if (adapter != null) {
            val lock = adapter.lock
            lock.lock()
            val handles = adapter.consumerHandles
            try {
                val handle = handles.get(tracker) as ConsumerHandle?
                if (handle != null) {
                    handle.cancel(null)
                }
                handles.remove(tracker)
            } finally {
                lock.unlock()
            }
        }
        (applicationContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
            .unregisterDisplayListener(displayListener)
        // On API 30 and below, native code gets half the window size while stopped. The cached
        // rect is cleared so onResume sends the full size again.
        if (Build.VERSION.SDK_INT <= 30) {
            val bounds: Rect = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this).bounds
            nativeSetWindowSize(bounds.width() / 2, bounds.height() / 2)
            windowRect = null
        }
    }

    override fun onTrimMemory(level: Int) {
        nativeOnTrimMemory(level)
        super.onTrimMemory(level)
    }

    /**
     * Sends a size only when it differs from the cached one. For example, 2400x1080 followed by
     * 2400x1080 sends nothing, while a rotation to 1080x2400 sends again.
     */
    fun updateWindowRect() {
        val bounds = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this).bounds
        val previousRect = windowRect
        if (previousRect == null || (bounds.width() != previousRect.width() || bounds.height() != previousRect.height())) {
            windowRect = bounds
            nativeSetWindowSize(bounds.width(), bounds.height())
        }
    }

    /**
     * Creates the dialog lazily and wires its callbacks once. A construction failure leaves the
     * field null, so the next call tries again.
     */
    fun getOrCreateWebDialog(): WebViewDialog? {
        if (this.webDialog == null) {
            try {
                this.webDialog = WebViewDialog(this)
                this.webDialog!!.callback = Runnable { splashSemaphore?.release() }
                this.webDialog!!.closeCallback = WebDialogCloseCallback(1, this)
            } catch (e: Exception) {
                GameApplication.logInfo("getOrCreateWebDialog failed to instantiate web view: ${e.message}")
                this.webDialog = null
            }
        }
        return this.webDialog
    }

    @Keep
    private fun loadWeb(url: String, callback: String?) {
        runOnUiThread(LoadWebRunnable(this, url, callback, 0))
    }

    @Keep
    private fun closeWeb() {
        runOnUiThread(IntActionRunnable(this, 1))
    }

    @Keep
    private fun executeJavascript(js: String) {
        runOnUiThread(StringActionRunnable(this, js, 0))
    }

    @Keep
    private fun openWeb() {
        runOnUiThread(SimpleActionRunnable(this, 1))
    }

    @Keep
    private fun openUrl(url: String) {
        runOnUiThread(OpenUrlRunnable(this, 1, url))
    }

    /**
     * Removes all cookies and then flushes so the removal is written to storage.
     */
    @Keep
    private fun clearCookies() {
        Log.d("Web", "Using clearCookies code for API >=22")
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
    }

    /**
     * Reports the package name and version of the WebView package, or a fixed string when that
     * package is not installed.
     */
    @Keep
    fun getWebClientVersion(): String {
        val packageManager = packageManager
        return try {
            val packageInfo = packageManager.getPackageInfo("com.google.android.webview", 0)
            packageInfo.packageName + " version: " + packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "No WebView Found"
        }
    }

    /**
     * Blocks the caller until the posted runnable releases the semaphore. The buffer starts as
     * "Unknown", and its contents at that point are returned. An interrupt returns whatever the
     * buffer holds.
     */
    @Keep
    fun getWebUserAgent(): String {
        val semaphore = Semaphore(0)
        val buffer = StringBuffer("Unknown")
        runOnUiThread(ShareRunnable(this, buffer, semaphore, 1))
        try {
            semaphore.acquire()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return buffer.toString()
    }

    @Keep
    fun hideSoftInput() {
        runOnUiThread(ViewActionRunnable(this, 0))
    }

    /**
     * maxLines, maxChars and caretPos go to the runnable. The two boolean flags are not used.
     */
    @Keep
    fun showSoftInput(text: String, maxLines: Int, maxChars: Int, caretPos: Int, multiline: Boolean, singleLine: Boolean) {
        runOnUiThread(SoftInputRunnable(this, text, maxLines, maxChars, caretPos))
    }

    @Keep
    fun getInternalStorageDirectory(): String {
        return applicationContext.getFilesDir().absolutePath
    }

    /**
     * Uses the app-specific external files directory. checkDiskSpace and the disk totals depend on
     * it.
     */
    @Keep
    fun getExternalStorageDirectory(): String {
        return getExternalFilesDir(null)!!.absolutePath
    }

    @Keep
    fun getAppVersion(): String? {
        return try {
            applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "None"
        }
    }

    @Keep
    fun getAppVersionCode(): Int {
        return 1718
    }

    @Keep
    private fun getAppId(): String {
        return getPackageName()
    }

    @Keep
    private fun isInitAllowed(): Boolean {
        return this.initState == 1
    }

    /**
     * Overwrites default_command_line.txt in the external files directory. A failure only prints a
     * stack trace.
     */
    @Keep
    fun writeCommandLineFile(commands: String) {
        try {
            val file = File(getExternalFilesDir(null), "default_command_line.txt")
            val fileWriter = FileWriter(file)
            fileWriter.write(commands)
            fileWriter.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A command line containing "-delayedInit" sets initState to 0, so isInitAllowed returns
     * false. A null or other line allows init.
     */
    @Keep
    private fun setCommandLine(commandLine: String?) {
        this.initState = if (commandLine != null && commandLine.contains("-delayedInit")) 0 else 1
    }

    @Keep
    fun getSystemLocale(): String {
        return Locale.getDefault().toString()
    }

    /**
     * Opens this package's details page in a new task.
     */
    @Keep
    fun openAppSettings() {
        val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null as String?))
        startActivity(settingsIntent)
    }

    @Keep
    fun openOSSettings(type: Int) {
        try {
            // An unknown type logs a warning and falls back to general settings. An activity that
            // fails to start is logged, not thrown.
            val action = osSettingsMap[type] ?: run {
                Log.w("MainActivity", "Unknown system settings section: $type")
                Settings.ACTION_SETTINGS
            }
            val intent = Intent(action)
            startActivity(intent)
        } catch (e: Exception) {
            Log.e("MainActivity", "Unable to open system settings", e)
        }
    }

    @Keep
    fun isDeviceFoldable(): Boolean {
        return foldableTracker.isFoldable
    }

    @Keep
    private fun getNativeWindowHeight(): Int {
        return WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this).bounds.height()
    }

    @Keep
    private fun getNativeWindowWidth(): Int {
        return WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this).bounds.width()
    }

    @Keep
    fun setScreenRefreshRate(rate: Float) {
        try {
            val sdk = Build.VERSION.SDK_INT
            // Frame rate hints on the surface need API 30 or higher. Older devices only get a log
            // line.
            if (sdk >= 30) {
                mSurfaceView.holder.surface.setFrameRate(rate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT)
            } else {
                Log.w(
                    "MainActivity",
                    "The Android SDK version of this device does not support the OS functionality for setScreenRefreshRate to work. This function works from SDK Version 30 onwards. Device SDK Version:$sdk"
                )
            }
        } catch (e: Exception) {
            Log.w("MainActivity", "Failed calling setScreenRefreshRate", e)
        }
    }

    @Keep
    private fun openAppStore(uri: String) {
        this.runOnUiThread(StringActionRunnable(this, uri, 1))
    }

    /**
     * Limits the view intent to the store package named by the trimmed string. Returns false when
     * no activity can handle it.
     */
    fun openPlayStoreUrl(url: String): Boolean {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.setPackage("   \rcom.android.vending\r\r \n".trim { it <= ' ' })
            startActivity(intent)
            return true
        } catch (e: ActivityNotFoundException) {
            val message = "Failed to open appstore URL: " + url
            Log.w("MainActivity", message, e)
            return false
        }
    }

    @Keep
    fun invokeOnBackPressed() {
        runOnUiThread(IntActionRunnable(this, 0))
    }

    @Keep
    fun getGeoIPRegion(): String {
        return GeoIpPreferences.get(this, "geoip_region", "")
    }

    /**
     * Synchronized because the pre-engine thread and native calls can both update the region. The
     * resolved region is sent to native code through getSystemRegion, which fills in a fallback.
     */
    @Synchronized
    fun updateSystemRegion() {
        RegionDetectionAPI.resolveRegions(this)
        systemRegion = RegionDetectionAPI.getCurrentRegion(this)
        GameApplication.log("Pre-Engine", "final current region: $systemRegion")
        nativeSetSystemCountry(getSystemRegion())
    }

    /**
     * Geo results are stored and passed to the region API with source 2. An empty geo region falls
     * back to the locale's country, for example "US". Every call recomputes the system region.
     */
    @Keep
    fun updateCurrentRegion(region: String, isGeo: Boolean) {
        var region = region
        if (isGeo) {
            if (region.isEmpty()) {
                region = getResources().getConfiguration().getLocales().get(0).country
                Log.d("Pre-Engine", "Use locale country as install region: $region")
            }
            GeoIpPreferences.put(this, "geoip_region", region)
            RegionDetectionAPI.updateRegion(this, region, region, 2)
        }
        updateSystemRegion()
    }

    @Keep
    fun updateLoginRegion(region: String) {
        RegionDetectionAPI.setLoginRegion(this, region)
    }

    @Keep
    fun updateCurrencyRegion(region: String) {
        RegionDetectionAPI.setCurrencyRegion(this, region)
    }

    @Keep
    fun updatePaymentRegion(region: String) {
        RegionDetectionAPI.setPaymentRegion(this, region)
    }

    /**
     * With no resolved region, the locale's country is cached and returned. Later calls return
     * that value until updateSystemRegion replaces it.
     */
    @Keep
    fun getSystemRegion(): String {
        val region = systemRegion
        if (region == null || region.isEmpty()) {
            Log.d("Region Detection", "getSystemRegion error, haven't been generated! Use local region")
            systemRegion = getResources().getConfiguration().getLocales().get(0).country
        }
        return systemRegion!!
    }

    @Keep
    fun getSystemLanguage(): String {
        return Locale.getDefault().getISO3Language()
    }

    @Keep
    fun getOrientationMode(): Int {
        return orientationMode
    }

    /**
     * Modes 0 to 3 map to the saved, sensor portrait, sensor landscape and full sensor
     * orientations. The mode is recorded before the check, and other values leave the requested
     * orientation unchanged.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Keep
    fun requestOrientation(mode: Int) {
        orientationMode = mode
        val orientation = when (mode) {
            0 -> savedOrientation
            1 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            2 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            3 -> ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            else -> return
        }
        requestedOrientation = orientation
    }

    /**
     * Empty or unknown categories skip the system dialog and call the result handler directly with
     * no grants, which counts as all granted.
     */
    @Keep
    fun requestPermissions(category: Int) {
        val permissions = mobilePermissionMap[category]
        if (permissions != null && permissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, permissions, category)
        } else {
            onRequestPermissionsResult(category, emptyPermissions, IntArray(0))
        }
    }

    private external fun initializeJni()

    private external fun nativeInitEventDispatcher()

    private external fun nativeOnTrimMemory(trimLevel: Int)

    private external fun onOrientationChanged(orientation: Int)

    private external fun onRotationChanged(rotation: Int)

    private external fun nativeDiskSpaceReceiver(diskState: Int, availableSpace: Int, availableSystemSpace: Int)

    private external fun nativeSetSystemLanguage(language: String)

    private external fun nativeSetSystemCountry(region: String)

    private external fun nativeThermalHeadRoom(headroom: Float, rate: Float)

    /**
     * Each memory getter fills a fresh MemoryInfo and returns one field of it.
     */
    @Keep
    fun getAvailableMemory(): Long {
        val memoryInfo = ActivityManager.MemoryInfo()
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        return memoryInfo.availMem
    }

    @Keep
    fun getThresholdMemory(): Long {
        val memoryInfo = ActivityManager.MemoryInfo()
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        return memoryInfo.threshold
    }

    @Keep
    fun getTotalMemory(): Long {
        val memoryInfo = ActivityManager.MemoryInfo()
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem
    }

    @Keep
    fun getDisplayMetrics(): DisplayMetrics {
        return getResources().getDisplayMetrics()
    }

    @Keep
    override fun getDisplay(): Display {
        return windowManager.getDefaultDisplay()
    }

    @Keep
    fun getIsLowMemory(): Boolean {
        val memoryInfo = ActivityManager.MemoryInfo()
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        return memoryInfo.lowMemory
    }

    @Keep
    fun getDeviceUniqueId(): String? {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
    }

    /**
     * Sums free space on the user data volume and on the app's external files volume, each
     * floored to whole GiB on its own. For example, 1.9 GiB and 1.9 GiB give 1 + 1 = 2.
     */
    @Keep
    fun getDiskAvailableMemory(): Long {
        val dataStat = StatFs(Environment.getDataDirectory().absolutePath)
        val externalStat = StatFs(getExternalStorageDirectory())
        val internalAvailableGb = (dataStat.getAvailableBlocksLong() * dataStat.getBlockSizeLong()) / 1073741824
        val externalAvailableGb = (externalStat.getAvailableBlocksLong() * externalStat.getBlockSizeLong()) / 1073741824
        return internalAvailableGb + externalAvailableGb
    }

    /**
     * Same volumes and flooring as getDiskAvailableMemory, but from total block counts.
     */
    @Keep
    fun getDiskTotalMemory(): Long {
        val dataStat = StatFs(Environment.getDataDirectory().absolutePath)
        val externalStat = StatFs(getExternalStorageDirectory())
        val internalTotalGb = (dataStat.getBlockCountLong() * dataStat.getBlockSizeLong()) / 1073741824
        val externalTotalGb = (externalStat.getBlockCountLong() * externalStat.getBlockSizeLong()) / 1073741824
        return internalTotalGb + externalTotalGb
    }

    @Keep
    private fun openCDNIDebugInfoView() {
        runOnUiThread(ViewActionRunnable(this, 1))
    }

    @Keep
    private fun closeCDNIDebugInfoView() {
        runOnUiThread(IntActionRunnable(this, 2))
    }

    /**
     * Only the first text is posted. Later texts are dropped while debugInfoShown stays true.
     */
    @Keep
    private fun setCDNIDebugInfoText(text: String) {
        if (!debugInfoShown) {
            debugInfoShown = true
            runOnUiThread(StringActionRunnable(this, text, 2))
        }
    }

    /**
     * Returns 0 for rotations 0 and 2, meaning 0 and 180 degrees, and 1 for 90 and 270 degrees.
     */
    @Keep
    @SuppressLint("ObsoleteSdkInt")
    fun getOrientation(): Int {
        val rotation = (if (Build.VERSION.SDK_INT < 30) windowManager.getDefaultDisplay() else getDisplay()).getRotation()
        return if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            0
        } else {
            1
        }
    }

    /**
     * Returns the text of the first clip item. Returns an empty string when there is no
     * clip or it has no items.
     */
    @Keep
    fun getClipboardData(): String {
        val clipboardManager = getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var returnData = ""
        val primaryClip = clipboardManager.primaryClip
        if (primaryClip != null && primaryClip.getItemCount() > 0) {
            val clipData = primaryClip.getItemAt(0)
            returnData = clipData.coerceToText(this).toString()
        }
        return returnData
    }

    @Keep
    fun setClipboardData(text: String) {
        val clipboardManager = getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", text))
    }

    /**
     * Starts a fresh task from the package's launch activity. It does not end the current process.
     */
    @Keep
    fun restart() {
        val context = getApplicationContext()
        val packageManager = context.packageManager
        val launchIntent = packageManager.getLaunchIntentForPackage(context.packageName)
        val component = launchIntent!!.component
        val restartIntent = Intent.makeRestartActivityTask(component)
        startActivity(restartIntent)
    }

    /**
     * Cancels any running vibration before starting a one-shot effect of the given duration in ms
     * at the default amplitude. delay is not used.
     */
    @Keep
    fun vibrate(duration: Int, delay: Int) {
        val timing = duration.toLong()
        val vibrationEffect = VibrationEffect.createOneShot(timing, VibrationEffect.DEFAULT_AMPLITUDE)
        val vibrator = this.vibrationHelper.vibrator
        vibrator.cancel()
        vibrator.vibrate(vibrationEffect)
    }

    /**
     * Returns the type name of the active network, or "NO_CONNECTION" when there is none.
     */
    @Keep
    fun getNetworkType(): String {
        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (connectivityManager.activeNetworkInfo == null) "NO_CONNECTION" else connectivityManager.activeNetworkInfo!!.typeName
    }

    @Keep
    fun isUsingPreLoginGVS(): Boolean {
        return MetaFetchTask.preLoginGvsEnabled
    }

    @Keep
    fun scheduleLocalNotification(title: String, triggerTime: Long, message: String, notificationAction: String) {
        runOnUiThread(NotificationRunnable(this, title, triggerTime, message, notificationAction))
    }

    @Keep
    fun showSharesheetPlainText(title: String, message: String) {
        runOnUiThread(ShareRunnable(this, title, message, 0))
    }

    /**
     * Values of zero or less become 1, so the headroom query always gets a positive window.
     */
    @Keep
    private fun setThermalHeadroomForecast(seconds: Int) {
        thermalForecastSeconds = if (seconds > 0) seconds else 1
    }

    /**
     * Enabling twice keeps the single existing thread. Disabling clears the field before the
     * interrupt so the poller exits without logging an error.
     */
    @Keep
    private fun setThermalHeadRoomEnabled(enabled: Boolean) {
        if (enabled) {
            if (thermalThread == null) {
                // getThermalHeadroom needs API 30. Older devices get a single report of -1
                // headroom and rate 0 instead of a poller.
                if (Build.VERSION.SDK_INT < 30) {
                    nativeThermalHeadRoom(-1.0f, 0.0f)
                } else {
                    val thread = Thread(SimpleActionRunnable(this, 0))
                    thermalThread = thread
                    thread.start()
                }
            }
        } else {
            val thread = thermalThread
            if (thread != null) {
                thermalThread = null
                thread.interrupt()
            }
        }
    }

    @Keep
    fun manageStorage() {
        startActivity(Intent(StorageManager.ACTION_MANAGE_STORAGE))
    }

    @Keep
    external fun nativeCDNiANRHandler(anrError: ANRError)

    /**
     * Posts the alert and blocks the caller until alertSemaphore gets a permit. An interrupt ends
     * the wait silently.
     */
    @Keep
    fun showAlert(title: String, message: String?) {
        runOnUiThread(LoadWebRunnable(this, title, message, 1))
        try {
            alertSemaphore.acquire()
        } catch (e: InterruptedException) {
        }
    }

    /**
     * Adds the listener once under the monitor's lock. It does nothing when no monitor exists.
     */
    @Keep
    private fun startMonitorCDNiANRs() {
        val monitor = GameApplication.anrMonitor ?: return
        val listener = anrListener
        synchronized(monitor) {
            if (!monitor.listeners.contains(listener)) {
                monitor.listeners.add(listener)
            }
        }
    }

    /**
     * Removes the listener under the same lock used to add it. It does nothing when no monitor
     * exists.
     */
    @Keep
    private fun stopMonitorCDNiANRs() {
        val monitor = GameApplication.anrMonitor ?: return
        val listener = anrListener
        synchronized(monitor) {
            if (monitor.listeners.contains(listener)) {
                monitor.listeners.remove(listener)
            }
        }
    }

    /**
     * Used at startup and again whenever bars reappear before API 30, to keep the game full
     * screen.
     */
    fun hideSystemBars() {
        if (Build.VERSION.SDK_INT >= 30) {
            val attributes = getWindow().getAttributes()
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        }
        val window: Window = getWindow()
        // The compat controller hides the system bar and display cutout types on every version.
        val inset = WindowInsetsControllerCompat(window, window.decorView)
        inset.hide(WindowInsetsCompat.Type.systemBars())
        inset.hide(WindowInsetsCompat.Type.displayCutout())
        inset.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /**
     * Returns the full printed stack trace, including causes, as a single string.
     */
    @Keep
    fun GetExceptionStackTrace(e: Throwable): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        return sw.toString()
    }

}
