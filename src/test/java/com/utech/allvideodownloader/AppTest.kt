/*
 * Robolectric tests that launch MainActivity and ClipboardMonitor and check their effects through
 * shadows. They check queued DownloadManager requests, shown toasts and dialogs, started and
 * stopped services and activities, and the csRunning preference.
 */
package com.utech.allvideodownloader

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.utech.allvideodownloader.services.ClipboardMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val start = "com.utech.vdown.action.startforeground"
    /**
     * This mirrors the notification channel id that ClipboardMonitor builds.
     */
    private val channel = "${app.packageName}-${app.getString(R.string.app_name)}"
    /**
     * A getter, so each use reads the current shadow of the download manager.
     */
    private val downloads get() = shadowOf(app.getSystemService(DownloadManager::class.java))

    /**
     * setup() drives create, start and resume, so views exist when the test looks them up.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Requests are read back by the ids 0 up to requestCount - 1, in the order they were queued.
     */
    private fun queuedUrls() = (0 until downloads.requestCount).map { shadowOf(downloads.getRequest(it.toLong())).uri.toString() }

    @Test
    fun startShowsScreenAndAsksForStorage() {
        val activity = launch()
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(channel))
        val overlay = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.action)
        // Only the low 16 bits are compared, since a request made from a fragment comes back with
        // the fragment's index packed into the upper bits.
        assertEquals(1234, overlay.requestCode and 0xffff)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(activity.permission), asked.requestedPermissions.toList())

        // The callback is invoked directly with a denial, because no real permission prompt runs.
        activity.onRequestPermissionsResult(activity.permissionRequestCode, arrayOf(activity.permission), intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work that the click posted before the next assertion.
        shadowOf(Looper.getMainLooper()).idle()
        // Pressing "ask again" must issue a new permission request object.
        assertNotSame(asked, shadowOf(activity).lastRequestedPermission)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun downloadChecksTheUrl() {
        val activity = launch()
        val field = activity.findViewById<EditText>(R.id.etURL)
        // Both the empty text and the non-link text must be rejected with a toast.
        for (text in listOf("", "not a link")) {
            field.setText(text)
            activity.click(R.id.btnDownload)
        }
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.enter_valid), ShadowToast.getTextOfLatestToast())
        assertEquals(0, downloads.requestCount)

        val urls = listOf("https://example.com/a.mp4", "http://example.org/b.mp4")
        for (url in urls) {
            field.setText(url)
            activity.click(R.id.btnDownload)
        }
        // Both URLs already have a scheme, so they are queued unchanged and in click order.
        assertEquals(urls, queuedUrls())
    }

    @Test
    fun switchStartsAndStopsMonitor() {
        val activity = launch()
        val prefs = app.getSharedPreferences("tikVideoDownloader", 0)
        // Drains the stop that the screen issues on launch, so the next stopped service read is
        // the one caused by the switch.
        shadowOf(app).nextStoppedService // the screen stops the monitor as it starts with csRunning false
        activity.click(R.id.switchcom)
        assertEquals(start, shadowOf(app).nextStartedService.action)
        assertTrue(prefs.getBoolean("csRunning", false))
        activity.click(R.id.switchcom)
        assertEquals(ClipboardMonitor::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertFalse(prefs.getBoolean("csRunning", true))

        // commit() writes synchronously, so the next launch reads csRunning as true.
        prefs.edit().putBoolean("csRunning", true).commit()
        // A fresh launch restores the switch as checked and starts the monitor again.
        assertTrue(launch().findViewById<SwitchCompat>(R.id.switchcom).isChecked)
        assertEquals(start, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun monitorDownloadsCopiedLinks() {
        val intent = Intent(app, ClipboardMonitor::class.java).setAction(start)
        // Creates the service, then delivers the start intent with flags 0 and startId 1.
        val service = Robolectric.buildService(ClipboardMonitor::class.java, intent).create().startCommand(0, 1).get()
        assertEquals(channel, shadowOf(service).lastForegroundNotification.channelId)

        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // Text that isn't a URL must queue nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "just some words"))
        assertEquals(0, downloads.requestCount)
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://example.com/v.mp4"))
        assertEquals(listOf("https://example.com/v.mp4"), queuedUrls())
    }

    @Test
    fun whatsAppShortcut() {
        val activity = launch()
        activity.click(R.id.wpStatus)
        // With no matching launcher installed, the click only shows the not-installed toast.
        assertEquals(app.getString(R.string.appnotinstalled), ShadowToast.getTextOfLatestToast())

        val whatsApp = ComponentName("com.whatsapp", "com.whatsapp.Main")
        val launcher = IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        // Registers a launcher activity for the package the shortcut looks for, so the second
        // click can resolve it.
        shadowOf(app.packageManager).addActivityIfNotPresent(whatsApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(whatsApp, launcher)
        // Clears the earlier overlay-settings launch, so the next started activity is the one from
        // this click.
        shadowOf(activity).clearNextStartedActivities()
        activity.click(R.id.wpStatus)
        assertEquals(whatsApp, shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun supportedAppsDialogOpensAndCloses() {
        val activity = launch()
        activity.click(R.id.opentsupporteddialog)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The close control inside the dialog's own layout must dismiss it.
        dialog.findViewById<View>(R.id.closedialog).performClick()
        assertFalse(dialog.isShowing)
    }
}
