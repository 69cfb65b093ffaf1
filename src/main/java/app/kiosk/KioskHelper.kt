package app.kiosk

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.util.Log

import app.playback2.ActionHandler
import io.ralvaren.signage.AdminReceiver
import io.ralvaren.signage.MainActivity

object KioskHelper {

  @Volatile
  var listener: LoopState? = null
  @JvmField
  @Volatile
  var sizeSource: ActionHandler? = null

  @JvmStatic
  fun getPanelSize(context: Context): Pair<Int, Int>? {
    return readSize(context, "panel_w", "panel_h")
      ?: readSize(context, "discovered_w", "discovered_h")
  }

  @JvmStatic
  fun readSize(context: Context, widthKey: String, heightKey: String): Pair<Int, Int>? {
    val prefs = context.getSharedPreferences("pm_panel", Context.MODE_PRIVATE)
    val width = prefs.getInt(widthKey, 0)
    val height = prefs.getInt(heightKey, 0)
    // Zero or negative in either key counts as unset, so getPanelSize falls through to the
    // discovered pair.
    return if (width > 0 && height > 0) Pair(width, height) else null
  }

  @JvmStatic
  fun savePanelSize(context: Context, widthKey: String, heightKey: String, width: Int, height: Int) {
    // Snapshot the *effective* size BEFORE the write — getPanelSize prefers
    // a manual panel_w/h over discovered, so a discovered-size change may
    // not move the effective value. We notify only when the effective size
    // actually changed.
    val before = getPanelSize(context)
    val prefs = context.getSharedPreferences("pm_panel", Context.MODE_PRIVATE)
    prefs.edit().also {
      // A non-positive width or height removes both keys rather than storing a half-valid pair.
      if (width > 0 && height > 0) {
        it.putInt(widthKey, width)
        it.putInt(heightKey, height)
      } else {
        it.remove(widthKey)
        it.remove(heightKey)
      }
    }.apply()
    // apply() writes to disk later, but the in-memory prefs already hold the edit, so this read
    // sees it.
    val after = getPanelSize(context)
    if (after != before) listener?.onPanelSizeChanged(after)
  }

  // Enable lock-task pinning if we’re the device owner; no-op when not the
  // owner.
  fun enableLockTask(context: MainActivity) {
    if (!(deviceOwnerCheck(context) as Boolean)) {
      Log.w("Kiosk", "not device owner — kiosk pinning unavailable")
      return
    }
    // Failures are only logged, so a rejected call leaves the app unpinned.
    runCatching {
      val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
      val admin = ComponentName(context, AdminReceiver::class.java)
      dpm.setLockTaskPackages(admin, arrayOf(context.packageName))
    }.onFailure { Log.w("Kiosk", "setLockTaskPackages failed", it) }
  }

  val deviceOwnerCheck = PolicyProbe(0)

 }
