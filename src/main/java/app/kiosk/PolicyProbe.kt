package app.kiosk

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Parcel

// kind 0: whether the app is device owner; 1: bytes left in a Parcel;
// otherwise: the next strong binder read from a Parcel.
class PolicyProbe(val kind: Int) : (Any?) -> Any? {
  /**
   * Each branch casts src without checking, so passing the wrong type for kind throws
   * ClassCastException.
   */
  override fun invoke(src: Any?): Any? = when (kind) {
    0 -> { val ctx = src as Context
      (ctx.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager)
          .isDeviceOwnerApp(ctx.packageName)
    }
    1 -> { val p = src as Parcel; p.dataAvail() }
    else -> { val p = src as Parcel; p.readStrongBinder() }
  }
}
