package selfupdate

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.util.Log
import io.ralvaren.signage.updater.InstallResultReceiver
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/**
 * App self-update from a JSON manifest fetched over HTTPS.
 *
 * If the manifest advances the installed versionCode, the APK is downloaded,
 * its sha256 is verified against the manifest, and it is committed through a
 * PackageInstaller session. The install result is delivered to
 * [InstallResultReceiver].
 */
class SelfUpdater(val context: Context) {

    /** Check the feed and, if an update is available, download + verify + install it. */
    fun checkForUpdate(manifestUrl: String) {
        requireHttps(manifestUrl, "manifest url")
        Log.i(TAG, "checking $manifestUrl")

        val connection = (URL(manifestUrl).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000
            readTimeout = 30_000
        }
        val manifest = try {
            connection.inputStream.use { it.readBytes() }
                .let { JSONObject(String(it, Charsets.UTF_8)) }
        } finally {
            // The connection is closed even when reading or JSON parsing throws.
            connection.disconnect()
        }

        val remote = UpdateManifest(
            versionCode = manifest.getLong("version_code"),
            versionName = manifest.getString("version_name"),
            apkUrl = manifest.getString("apk_url"),
            sha256 = manifest.getString("sha256").lowercase(),
        )

        val installed = context.packageManager.getPackageInfo(context.packageName, 0)
        val installedCode = installed.longVersionCode
        // An equal or older manifest version never triggers a download.
        if (remote.versionCode <= installedCode) {
            Log.i(TAG, "up to date (installed=$installedCode, manifest=${remote.versionCode})")
            return
        }
        Log.i(TAG, "update ${installedCode} → ${remote.versionCode} (${remote.versionName})")

        requireHttps(remote.apkUrl, "apk url")
        val apkFile = File(context.filesDir, "updates").apply { mkdirs() }
            .resolve("update-${remote.versionCode}.apk")

        // Download + verify sha256.
        val digest = MessageDigest.getInstance("SHA-256")
        val dl = (URL(remote.apkUrl).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000
            readTimeout = 30_000
        }
        try {
            dl.inputStream.use { input ->
                apkFile.outputStream().use { out ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        // The hash is fed the same bytes that are written to the file, so the
                        // verified digest covers exactly what gets installed.
                        digest.update(buf, 0, n)
                        out.write(buf, 0, n)
                    }
                }
            }
        } finally {
            dl.disconnect()
        }
        // Each byte becomes two lowercase hex digits, so 32 bytes give 64 characters. This matches
        // the manifest value, which was lowercased when parsed.
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        if (actual != remote.sha256) {
            // A file that fails verification is removed before throwing, so it is never installed.
            apkFile.delete()
            throw IllegalStateException("sha256 mismatch: manifest=${remote.sha256} got=$actual")
        }
        Log.i(TAG, "downloaded ${apkFile.length()} bytes, sha256 verified")

        try {
            installApk(apkFile, remote)
        } finally {
            // The downloaded apk is removed whether or not the commit succeeded.
            apkFile.delete()
        }
    }

    /**
     * Stage the APK into a PackageInstaller session and commit it; the result is
     * delivered to [InstallResultReceiver].
     */
    fun installApk(apkFile: File, remote: UpdateManifest) {
        val packageInstaller = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            // The session may only install this app's own package.
            setAppPackageName(context.packageName)
        }
        val sessionId = packageInstaller.createSession(params)
        packageInstaller.openSession(sessionId).use { session ->
            try {
                session.openWrite("app.apk", 0, apkFile.length()).use { output ->
                    apkFile.inputStream().use { input ->
                        input.copyTo(output, 64 * 1024)
                    }
                    // The staged bytes are flushed to storage before the session is committed.
                    session.fsync(output)
                }
            } catch (e: IOException) {
                // A session that could not be staged is abandoned, so failed attempts leave none behind.
                session.abandon()
                throw e
            }
            val resultIntent = Intent(context, InstallResultReceiver::class.java)
                .setAction("io.ralvaren.signage.INSTALL_RESULT")
                .putExtra("version_code", remote.versionCode)
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                // On Android 12 and later a PendingIntent must declare its mutability. It is
                // mutable here so the installer can add its status extras to the result broadcast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            // The session id is the request code, so each session gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT cannot then replace the extras of another pending session.
            val pending = PendingIntent.getBroadcast(context, sessionId, resultIntent, flags)
            Log.i(TAG, "committing install session $sessionId")
            session.commit(pending.intentSender)
        }
    }

    companion object {
        private const val TAG = "SelfUpdater"

        @JvmField
        val running = AtomicBoolean(false)

        /** Rejects any [url] that is not https; [what] names the url in the error. */
        @JvmStatic
        fun requireHttps(url: String, what: String) {
            // The check is case-insensitive and throws IllegalStateException on anything else,
            // including plain http.
            check(url.startsWith("https://", ignoreCase = true)) {
                "$what must be https on a field build, refusing: $url"
            }
        }
    }
}
