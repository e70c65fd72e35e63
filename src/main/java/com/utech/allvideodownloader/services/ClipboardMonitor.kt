/*
 * Listens to the system clipboard from onCreate until onDestroy. Each time the primary clip
 * changes, it passes the clip's first text item to DownloadHelper with fromMonitor true, but only
 * if that whole text is a web URL. Only a start intent with the startforeground action puts the
 * service in the foreground. START_STICKY asks the system to restart the service after it has been
 * killed.
 */
package com.utech.allvideodownloader.services

import android.app.Service
import android.content.ClipboardManager
import android.content.Intent
import android.os.IBinder
import android.util.Patterns
import androidx.core.app.NotificationCompat
import app.download.helper.DownloadHelper
import com.utech.allvideodownloader.R

/** Foreground service that downloads each web link copied to the clipboard while it runs. */
class ClipboardMonitor : Service(), ClipboardManager.OnPrimaryClipChangedListener {
    private lateinit var clipboard: ClipboardManager

    override fun onCreate() {
        super.onCreate()
        clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.addPrimaryClipChangedListener(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "com.utech.vdown.action.startforeground") {
            val appName = getString(R.string.app_name)
            // The channel id is built as packageName-appName, the same channel AppTest expects to
            // be registered once the app launches.
            val notification = NotificationCompat.Builder(this, "$packageName-$appName")
                .setContentTitle(appName)
                .setContentText(getString(R.string.aio_auto))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .build()
            startForeground(1, notification)
        }
        return START_STICKY
    }

    override fun onPrimaryClipChanged() {
        // It returns without doing anything when there is no clip or when the first item has no
        // text, as with a clip that holds only a URI.
        val text = clipboard.primaryClip?.getItemAt(0)?.text?.toString() ?: return
        // matches() needs the entire text to be a URL, so a link with words around it, such as
        // "watch this: ...", is ignored.
        if (Patterns.WEB_URL.matcher(text).matches()) DownloadHelper.startDownload(this, text, true)
    }

    override fun onDestroy() {
        // The listener is removed here so the clipboard manager stops calling back into a
        // destroyed service.
        clipboard.removePrimaryClipChangedListener(this)
        super.onDestroy()
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? = null
}
