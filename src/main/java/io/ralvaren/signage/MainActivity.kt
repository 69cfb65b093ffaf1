/*
 * Builds a kiosk signage screen on top of FlutterActivity. onCreate stacks a video SurfaceView, a
 * black overlay and a fallback image beneath the Flutter UI, sizes them to the panel, and hands
 * the player engine a SignageDisplay bound to this activity. The videoShown and blackoutShown
 * flags drive updateOverlayVisibility, which hides the Flutter UI at once or shows it again after
 * a delay. fitSurfaceToContent letterboxes the video inside the panel. onResume enters lock task
 * mode when the app is device owner, and onDestroy detaches the display, listeners and channel
 * handler that onCreate and configureFlutterEngine set up.
 */
package io.ralvaren.signage

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import app.display.SignageDisplay
import app.kiosk.KioskHelper
import app.kiosk.PanelSizeListener
import app.playback.OverlayTask
import app.playback2.NetworkChangeCallback
import app.playback2.PlaybackAction
import app.playback2.SignageEngine
import app.playback2.ThermalSensors
import app.playback2.VideoSurfaceCallback
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import kotlin.math.min
import kotlin.math.roundToInt
import video.MainTask

public class MainActivity : FlutterActivity() {
    /**
     * Set in configureFlutterEngine and cleared in onDestroy after its channel handler and network
     * callback are released.
     */
    var signageEngine: SignageEngine? = null
    /**
     * These three view references let confineFlutterViewToPanel skip the activity's own views when
     * it looks for the Flutter UI.
     */
    var surfaceView: SurfaceView? = null
    var blackOverlay: View? = null
    var fallbackImage: ImageView? = null
    var statusText: String? = null
    var videoShown = false
    var blackoutShown = false
    var overlayShowScheduled = false

    var retryCount = 0
    var retryIndex = 0
    /**
     * Exposed as a plain field with no getter for Java callers.
     */
    @JvmField
    val retryDelaysMs = longArrayOf(1000, 2000, 4000, 8000, 15000, 30000, 60000, 120000)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window no longer draws the system bar backgrounds; the bar colours are cleared as well.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        val frameContent = findViewById<ViewGroup>(android.R.id.content)
        // onDestroy makes the same call to get this engine back and clear its display.
        val engine = ThermalSensors.INSTANCE.getPlayer(this)

        // ── SurfaceView: video is rendered into its surface ───────
        val sv = SurfaceView(this)
        sv.getHolder().addCallback(VideoSurfaceCallback(engine))
        surfaceView = sv

        // ── Black overlay: starts hidden ───────────────────────────
        val overlay = View(this)
        overlay.setBackgroundColor(Color.BLACK)
        overlay.setVisibility(View.GONE)
        blackOverlay = overlay

        // Any area the panel-sized children leave uncovered shows black.
        frameContent.setBackgroundColor(Color.BLACK)

        // ── Add views to the FrameLayout ──────────────────────────
        // FrameLayout z-order (oldest first): SurfaceView, black
        // overlay, fallback image, Flutter UI.

        frameContent.addView(sv, 0, createPanelLayoutParams())
        // The overlay uses the full frame, while the surface and fallback image use panel-sized
        // parameters.
        frameContent.addView(overlay, 1, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // Fallback image, hidden by default, stacked above the video
        // and below the Flutter UI.
        val fallback = ImageView(this)
        fallback.setBackgroundColor(Color.BLACK)
        fallback.setScaleType(ImageView.ScaleType.FIT_CENTER)
        fallback.setVisibility(View.GONE)
        fallbackImage = fallback
        frameContent.addView(fallback, 2, createPanelLayoutParams())

        // Keep the Flutter operator card within the panel bounds.
        confineFlutterViewToPanel(frameContent)

        // ── Hand the player engine a display bound to this activity ───
        val display = SignageDisplay(7, this)
        // Cleared again in onDestroy, so the engine holds no reference to a destroyed activity.
        engine.display = display

        engine.postTask(PlaybackAction(engine, 2))

        // The listener is held statically on KioskHelper and is set back to null in onDestroy.
        KioskHelper.listener = PanelSizeListener(0, this, frameContent)

        val sizeThread = Thread(MainTask(2, this))
        sizeThread.name = "panel-geometry"
        // As a daemon thread it does not keep the process alive on exit.
        sizeThread.setDaemon(true)
        sizeThread.start()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        signageEngine = SignageEngine(this, flutterEngine.dartExecutor.binaryMessenger)
    }

    fun updateOverlayVisibility() {
        val frameContent = findViewById<ViewGroup>(android.R.id.content)
        if (frameContent != null) {
            val flutterView = findFlutterView(frameContent)
            if (flutterView != null) {
                // While the video or a blackout is shown, the Flutter UI is hidden at once and the
                // flag is cleared so a later call can schedule a show again.
                if (videoShown || blackoutShown) {
                    overlayShowScheduled = false
                    flutterView.setVisibility(View.INVISIBLE)
                } else if (flutterView.getVisibility() != View.VISIBLE && !overlayShowScheduled) {
                    overlayShowScheduled = true
                    // The show is deferred by 400 ms; the flag is cleared when video or blackout
                    // is shown.
                    flutterView.postDelayed(OverlayTask(4, this, flutterView), 400)
                }
            }
        }
    }

    fun confineFlutterViewToPanel(frameContent: ViewGroup) {
        // A null panel size means it is unknown, and the Flutter UI keeps its current layout.
        val panel = KioskHelper.getPanelSize(this)
        if (panel == null) {
            Log.i("MainActivity", "panel unknown — leaving Flutter UI fullscreen")
            return
        }
        val w = panel.first
        val h = panel.second

        // The FlutterView is one of the frameContent children that is
        // not the video SurfaceView / overlay / fallback ImageView.
        var flutterView: View? = null
        val count = frameContent.getChildCount()
        for (i in 0 until count) {
            val child = frameContent.getChildAt(i)
            if (child === surfaceView || child === blackOverlay || child === fallbackImage) continue
            // The matching child may wrap the FlutterView, so the child itself is resized rather
            // than the inner view.
            if (findFlutterView(child) != null) {
                flutterView = child
                break
            }
        }
        val target = flutterView
        if (target == null) {
            Log.w("MainActivity", "no FlutterView found — operator card will be fullscreen")
            return
        }

        // The Flutter UI is pinned to the top-left corner at exactly the panel's width and height.
        val lp = FrameLayout.LayoutParams(w, h)
        lp.gravity = Gravity.TOP or Gravity.START
        target.setLayoutParams(lp)
        Log.i("MainActivity", "operator card confined to panel " + w + "x" + h + " at origin")
    }

    fun fitSurfaceToContent(contentWidth: Int, contentHeight: Int) {
        val sv = surfaceView
        // A missing surface or a zero or negative content size leaves the layout untouched.
        if (sv != null && contentWidth > 0 && contentHeight > 0) {
            val lp = FrameLayout.LayoutParams(contentWidth, contentHeight)
            lp.gravity = Gravity.TOP or Gravity.START
            val panel = KioskHelper.getPanelSize(this)
            // An unknown panel, or one matching the content exactly, renders the content 1:1 at
            // the origin.
            if (panel != null && (panel.first != contentWidth || panel.second != contentHeight)) {
                val panelWidth = panel.first
                val panelHeight = panel.second
                val w = contentWidth.toDouble()
                val h = contentHeight.toDouble()
                // Scale the content uniformly to fit the panel and centre it.
                val scale = min(panelWidth / w, panelHeight / h)
                // Rounding cannot yield a zero-sized surface because of the floor of 1.
                lp.width = (w * scale).roundToInt().coerceAtLeast(1)
                lp.height = (h * scale).roundToInt().coerceAtLeast(1)
                // Integer division can leave the content one pixel off exact centre when the spare
                // space is odd.
                lp.leftMargin = (panelWidth - lp.width) / 2
                lp.topMargin = (panelHeight - lp.height) / 2
                Log.i(
                    "MainActivity",
                    "panel " + panelWidth + "x" + panelHeight + " vs content " + contentWidth + "x" + contentHeight +
                        " — fitting to " + lp.width + "x" + lp.height + " at +" + lp.leftMargin + "," + lp.topMargin
                )
            } else {
                Log.i("MainActivity", "rendering 1:1 at origin: " + contentWidth + "x" + contentHeight)
            }
            sv.setLayoutParams(lp)
        }
    }

    // ------------------------------------------------------------------
    // Activity lifecycle
    // ------------------------------------------------------------------

    override fun onDestroy() {
        val engine = ThermalSensors.INSTANCE.getPlayer(this)
        engine.display = null
        KioskHelper.listener = null

        val plugin = this.signageEngine
        if (plugin != null) {
            (plugin.frameTimesMs as MethodChannel).setMethodCallHandler(null)
            val networkChangeCallback = plugin.encodedImages as NetworkChangeCallback?
            if (networkChangeCallback != null) {
                val cm = (plugin.context as MainActivity).getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                if (cm != null) {
                    // Unregistering a callback that is not registered throws, so failures are
                    // swallowed here.
                    runCatching { cm.unregisterNetworkCallback(networkChangeCallback) }
                }
            }
            plugin.encodedImages = null
            KioskHelper.sizeSource = null
        }

        this.signageEngine = null
        // Cleanup runs before the superclass tears down the Flutter engine.
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        val dpm = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        if (dpm.isDeviceOwnerApp(packageName)) {
            // Only a device-owner app may grant itself lock task permission, so this runs inside
            // the owner check.
            if (!dpm.isLockTaskPermitted(packageName)) {
                KioskHelper.enableLockTask(this)
            }
            // Failures of startLockTask are logged and do not crash the resume.
            val r = runCatching {
                this@MainActivity.startLockTask()
            }
            r.exceptionOrNull()?.let { Log.w("Kiosk", "startLockTask failed", it) }
        }
        // Keep the FlutterView clamped to the current panel size on every resume.
        val frameContent = findViewById<ViewGroup>(android.R.id.content)
        // The panel size may have changed while the activity was paused.
        confineFlutterViewToPanel(frameContent)
    }

    fun createPanelLayoutParams(): FrameLayout.LayoutParams {
        val panel = KioskHelper.getPanelSize(this)
        // When the panel size is unknown, each unknown dimension falls back to MATCH_PARENT.
        val lp = FrameLayout.LayoutParams(panel?.first ?: MATCH_PARENT, panel?.second ?: MATCH_PARENT)
        lp.gravity = Gravity.TOP or Gravity.START
        return lp
    }

    companion object {
        const val ZERO_FLAG = 0

        // Depth-first search for the first FlutterView in the view tree.
        fun findFlutterView(view: View): View? {
            // The search checks the view itself first, then each child in order, and returns null
            // when nothing matches.
            if (view is FlutterView) return view
            if (view is ViewGroup) {
                val count = view.getChildCount()
                for (i in 0 until count) {
                    val child = view.getChildAt(i)
                    val found = findFlutterView(child)
                    if (found != null) return found
                }
            }
            return null
        }
    }
}
