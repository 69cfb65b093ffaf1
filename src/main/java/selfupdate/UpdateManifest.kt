package selfupdate

// What the update feed's manifest announces.
class UpdateManifest(val versionCode: Long, val versionName: String, val apkUrl: String, val sha256: String)
