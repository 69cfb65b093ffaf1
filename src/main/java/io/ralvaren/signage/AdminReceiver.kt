package io.ralvaren.signage

import android.app.admin.DeviceAdminReceiver

// The device admin component that lock-task packages are set through when the app is device owner.
class AdminReceiver : DeviceAdminReceiver()
