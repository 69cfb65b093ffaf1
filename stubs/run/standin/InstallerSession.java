// Stand-in for the device's package installer taking a committed session: it sends the session's status receiver
// the result a device sends (status, session id, package), installing silently for the device owner and asking the
// user first otherwise. Robolectric's own session sends the receiver no status.
package standin;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

@Implements(PackageInstaller.Session.class)
public class InstallerSession extends ShadowPackageInstaller.ShadowSession {
    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        if (ReflectionHelpers.<Boolean>getField(this, "outputStreamOpen")) {
            throw new SecurityException("OutputStream still open");
        }
        Application app = RuntimeEnvironment.getApplication();
        int sessionId = ReflectionHelpers.getField(this, "sessionId");
        String packageName = app.getPackageManager().getPackageInstaller().getSessionInfo(sessionId).getAppPackageName();
        Intent result = new Intent()
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName);
        if (app.getSystemService(DevicePolicyManager.class).isDeviceOwnerApp(app.getPackageName())) {
            result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
        } else {
            result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                    .putExtra(Intent.EXTRA_INTENT, new Intent("android.content.pm.action.CONFIRM_INSTALL")
                            .putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId));
        }
        try {
            statusReceiver.sendIntent(app, 0, result, null, null);
        } catch (IntentSender.SendIntentException e) {
            throw new RuntimeException(e);
        }
    }
}
