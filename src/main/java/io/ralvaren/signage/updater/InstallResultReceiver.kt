/*
 * Logs each PackageInstaller status broadcast for a self-update, with its version code and status
 * message. When the installer asks for the user's confirmation, it launches the confirmation
 * activity carried in the broadcast.
 */
package io.ralvaren.signage.updater

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log

// Receives the result of a self-update's PackageInstaller session.
class InstallResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing status extra counts as STATUS_FAILURE, and a missing version_code logs as -1.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val versionCode = intent.getLongExtra("version_code", -1L)
        Log.i(
            "SelfUpdater",
            "install result: status=$status version_code=$versionCode " +
                (intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: "")
        )
        // Without the privileges to install silently, the installer asks the user first.
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The typed getParcelableExtra overload needs API 33 or later; if the broadcast
            // carries no intent, handling ends quietly.
            val confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: return
            // NEW_TASK is needed because a receiver's context is not an activity.
            context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
