/*
 * Builds the download screen. It inflates the layout, creates a notification channel on API 26 and
 * later, asks for overlay permission when it is missing, and connects four controls to one
 * listener class that picks its branch by an action number. A typed URL goes through staged checks
 * before DownloadHelper.startDownload runs, and a switch starts or stops the ClipboardMonitor
 * service. The switch state is kept in the "csRunning" preference: startMonitor and stopMonitor
 * write it, and onCreateView reads it to start or stop the service each time the view is created.
 */
package app.download

import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import app.download.helper.DownloadHelper
import b.h.b.b.a.d_2
import b.h.b.b.a.i_2
import b.h.b.b.f.a.xi
import com.utech.allvideodownloader.R
import com.utech.allvideodownloader.R.id as ViewIds
import com.utech.allvideodownloader.services.ClipboardMonitor
import java.net.URL


class DownloadFragment : Fragment() {
    /**
     * Both preference fields are set in onCreateView, so startMonitor and stopMonitor must not run
     * before the view has been created.
     */
    lateinit var prefs: SharedPreferences
    lateinit var prefEditor: SharedPreferences.Editor
    /**
     * Holds the saved flag as read at view creation; toggling the switch later updates only the
     * preference, not this field.
     */
    var serviceRunning = false
    lateinit var interstitialAd: i_2


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_download, container, false)
        val context = requireContext()
        interstitialAd = i_2(context)
        interstitialAd.a(getString(R.string.AdmobInterstitial))

        interstitialAd.a(d_2.a().a())
        prefs = context.getSharedPreferences("tikVideoDownloader", Context.MODE_PRIVATE)

        prefEditor = prefs.edit()
        serviceRunning = prefs.getBoolean("csRunning", false)

        val act: Activity = requireActivity()
        val channelName: String = getString(R.string.app_name)
        val channelDescription: String = getString(R.string.aio_auto)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The ID is the package name, a dash and the app name, for example "app.pkg-MyApp".
            // Calling createNotificationChannel again with an existing ID does not make a
            // duplicate channel.
            val CHANNEL_ID = act.packageName + "-" + channelName
            val channel = NotificationChannel(
                CHANNEL_ID,
                channelName, NotificationManager.IMPORTANCE_LOW
            )
            channel.description = channelDescription
            channel.setShowBadge(true)
            val notificationManager: NotificationManager =
                act.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
            Log.e("loged112211", "Notificaion Channel Created!")
        }
        // Runs on every view creation while the overlay permission is still missing, so the
        // settings screen can open again each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            val uri: Uri = Uri.parse("package:" + context.packageName)
            startActivityForResult(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri),
                1234
            )
        }

        view.findViewById<ImageView>(ViewIds.btnDownload).setOnClickListener(ButtonClickListener(0, this))

        // Makes the switch and the service match the saved flag. On the false path, stopService is
        // still called even when no service is running.
        if (serviceRunning) {
            view.findViewById<SwitchCompat>(ViewIds.switchcom).isChecked = true
            startMonitor()
        } else {
            view.findViewById<SwitchCompat>(ViewIds.switchcom).isChecked = false
            stopMonitor()
        }
        view.findViewById<SwitchCompat>(ViewIds.switchcom).setOnClickListener(ButtonClickListener(1, this))
        view.findViewById<LinearLayout>(ViewIds.wpStatus).setOnClickListener(ButtonClickListener(2, this))
        view.findViewById<TextView>(ViewIds.opentsupporteddialog).setOnClickListener(ButtonClickListener(3, this))
        return view
    }
    /**
     * One listener serves all four controls. Action 0 is the download button, 1 the monitor
     * switch, 2 the status row and 3 the supported-apps text.
     */
    inner class ButtonClickListener constructor(private val action: Int, val fragment: Any ) : View.OnClickListener {
        override fun onClick(view: View) {
            when (action) {
                0 -> {
                    val edt: EditText = requireView().findViewById(ViewIds.etURL)
                    val url = edt.text.toString()
                        // The checks run in order. Empty text is rejected. Text matching
                        // Patterns.WEB_URL is accepted, even without a scheme. Otherwise only an
                        // http or https URL that java.net.URL can parse is accepted. For example,
                        // "abc" fails both checks and is rejected.
                        val valid = if (TextUtils.isEmpty(url)) {
                            false
                        } else if (Patterns.WEB_URL.matcher(url).matches()) {
                            true
                        } else if (URLUtil.isNetworkUrl(url)) {
                            try {
                                URL(url)
                                true
                            } catch (e: Exception) {
                                false
                            }
                        } else {
                            false
                        }
                        // Invalid input shows a message and returns, so neither the ad nor the
                        // download is reached.
                        if (!valid) {
                            xi.a(requireContext(), resources.getString(R.string.enter_valid))
                            return
                        }

                    // The result of this check does not block the download; startDownload runs on
                    // both paths.
                    if (interstitialAd.a()) {
                      interstitialAd.b()
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.")
                    }
                    DownloadHelper.startDownload(requireContext(), url, false)

                }
                1 -> {
                    // Here view is the clicked switch itself. The switch has already toggled
                    // before onClick runs, so isChecked is the new state.
                    val monitorSwitch = view.findViewById<SwitchCompat>(ViewIds.switchcom)
                    if(monitorSwitch.isChecked) {
                        Log.e("loged","testing checked!")
                        startMonitor()
                    }
                    else{
                        Log.e("loged","testing unchecked!")
                        stopMonitor()
                    }
                }
                2 -> {
                    val launchIntent =
                        activity?.packageManager?.getLaunchIntentForPackage("com.whatsapp")
                    // The intent is null when the package is not installed or has no launch
                    // activity, and also when the fragment has no activity.
                    if (launchIntent != null) {
                        startActivity(launchIntent)//null pointer check in case package name was not found
                    } else {
                        xi.a(
                            activity,
                            resources.getString(R.string.appnotinstalled)
                        )
                    }
                }
                3 -> {
                    val act: Activity? = activity
                    // The dialog is built only while the fragment is attached to an activity.
                    if (act != null) {
                        val dialog = Dialog(act)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        // Because the dialog cannot be cancelled, back presses and outside taps
                        // are ignored, and the close button is the only way to dismiss it.
                        dialog.setCancelable(false)
                        dialog.setContentView(R.layout.dialog_supported_app)
                        dialog.findViewById<Button>(R.id.closedialog).setOnClickListener(
                            DismissDialogListener(
                                dialog
                            )
                        )
                        dialog.show()
                    }
                }

                else -> throw NullPointerException()
            }

        }
    }

    fun startMonitor() {
        // commit writes the flag synchronously before the service is started, so the next
        // onCreateView reads the new value.
        prefEditor.putBoolean("csRunning", true)
        prefEditor.commit()
        // On API 26 and later, a service started with startForegroundService must call
        // startForeground soon after it starts, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireActivity().startForegroundService(
                Intent(
                    requireContext(),
                    ClipboardMonitor::class.java
                ).setAction("com.utech.vdown.action.startforeground")
            )
        } else {
            requireActivity().startService(
                Intent(
                    requireContext(),
                    ClipboardMonitor::class.java
                )
            )
        }
    }

    fun stopMonitor() {
        prefEditor.putBoolean("csRunning", false)
        prefEditor.commit()
        // stopService picks the service by its component, so the action set on this intent does
        // not change which service is stopped.
        requireActivity().stopService(
            Intent(
                requireContext(),
                ClipboardMonitor::class.java
            ).setAction("com.utech.vdown.action.stopforeground")
        )
    }
}
