/*
 * Puts DownloadFragment in as the whole content view and asks for storage write access whenever it
 * is missing. If that access is refused or the request comes back empty, a dialog appears that
 * can't be cancelled. Both of its buttons go to DialogClickListener with this activity: code 0 for
 * asking again and code 1 for closing.
 */
package com.utech.allvideodownloader

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.download.DownloadFragment

/** The start: shows the download screen and asks for the storage that downloads are saved to. */
class MainActivity : AppCompatActivity() {
    @JvmField val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    @JvmField val permissionRequestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on first creation, because after recreation the fragment manager restores
        // the fragment itself and a second replace would build a fresh one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, DownloadFragment()).commit()
        }
        // This check runs on every onCreate, rotations included, so access that is still missing
        // is asked for again each time.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), permissionRequestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull treats an empty grantResults array, as from an interrupted request, as a
        // denial, so the dialog still appears.
        if (requestCode == permissionRequestCode && grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder(this)
                .setMessage(R.string.permission_needed)
                .setPositiveButton(R.string.ask_again, DialogClickListener(0, this))
                .setNegativeButton(R.string.close, DialogClickListener(1, this))
                .setCancelable(false)
                .show()
        }
    }
}
