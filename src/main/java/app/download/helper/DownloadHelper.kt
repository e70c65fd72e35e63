/*
 * Hands one URL to the system DownloadManager, which downloads it to the public Downloads folder
 * under a name taken from the URL and posts a notification. When the monitor is the caller, it
 * also shows a short on-screen message.
 */
package app.download.helper

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil
import b.h.b.b.f.a.xi
import com.utech.allvideodownloader.R

object DownloadHelper {
    /** Saves url under the public Downloads folder; fromMonitor tells the user, who is in another app. */
    fun startDownload(context: Context, url: String, fromMonitor: Boolean) {
        // With no content disposition or MIME type given, the name comes from the URL alone, so a
        // URL whose path ends in /a.mp4 gives a.mp4.
        val name = URLUtil.guessFileName(url, null, null)
        val request = DownloadManager.Request(Uri.parse(if (URLUtil.isNetworkUrl(url)) url else "http://$url"))
            .setTitle(name)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        if (fromMonitor) xi.a(context, context.getString(R.string.download_started))
    }
}
