/*
 * Runs a ZXing camera preview that decodes codes, plays an optional beep and hands each decoded
 * text to ResultActivity. Its buttons toggle the flash, switch between the back and front cameras
 * and pick an image from the gallery, whose uri goes to LoadingActivity. activateScanner is the
 * one path for starting the camera: it is called when the view is created, on every resume, after
 * the gallery picker returns and after CAMERA is granted, while onPause stops the camera. The ad
 * banner is made visible once it has loaded. camId, isFlash and isPermissionDenied carry state
 * between these callbacks.
 */
package com.syvivex.scanner.ui.scan

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.zxing.Result
import com.syvivex.scanner.LoadingActivity
import com.syvivex.scanner.R
import com.syvivex.scanner.utils.ResultActivity

import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScanFragment : Fragment(R.layout.fragment_scan), ZXingScannerView.ResultHandler {

    /**
     * Holds the Camera.CameraInfo facing constant passed to startCamera; the rotate button flips
     * it between back and front.
     */
    var camId = 0
    /**
     * Mirrors the torch state, because the scanner view's flash is set from this flag rather than
     * read back.
     */
    var isFlash = false
    /**
     * Set once the user refuses CAMERA, so resuming after the dialog does not ask again.
     */
    var isPermissionDenied = false
    val scanViewModel: ScanViewModel by navGraphViewModels(R.id.mobile_navigation)


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activateScanner()

        val adRequest = AdRequest.Builder().build()
        requireView().findViewById<AdView>(R.id.adView).loadAd(adRequest)

        requireView().findViewById<AdView>(R.id.adView).adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // view may be null if the ad loads after the view is gone, hence the safe calls.
                view?.findViewById<AdView>(R.id.adView)?.visibility=View.VISIBLE
            }
        }

        requireView().findViewById<ImageView>(R.id.flashlightButton)
            .setOnClickListener {
                // The flash is set to the negation first and the flag is flipped after, so both
                // end on the same value; for example, false gives flash on and isFlash true.
                requireView().findViewById<ZXingScannerView>(R.id.zxing_scan).flash = !isFlash
                isFlash = !isFlash
            }

        (activity as AppCompatActivity?)?.supportActionBar?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.toolbar
                )
            )
        )

        requireView().findViewById<ImageView>(R.id.rotateButton)
            .setOnClickListener {
                camId = if (camId == Camera.CameraInfo.CAMERA_FACING_BACK)
                    Camera.CameraInfo.CAMERA_FACING_FRONT
                else Camera.CameraInfo.CAMERA_FACING_BACK

                // Stopping first frees the running camera before startCamera opens the other
                // facing.
                requireView().findViewById<ZXingScannerView>(R.id.zxing_scan)
                    .stopCamera()
                requireView().findViewById<ZXingScannerView>(R.id.zxing_scan)
                    .startCamera(camId)
            }

        requireView().findViewById<ImageView>(R.id.galleryButton)
            .setOnClickListener {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                // Request code 1 here is kept apart from the permission request's code 1, since
                // that one arrives in onRequestPermissionsResult instead.
                startActivityForResult(Intent.createChooser(intent, ""), 1)
            }
    }

    /**
     * Reads the beep setting, default true, from the same "settings" preferences that
     * activateScanner uses; the player releases itself once playback finishes.
     */
    override fun handleResult(rawResult: Result?) {
        val preferences = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        val isBeep = preferences.getBoolean("isBeep", true)
        if (isBeep) {
            MediaPlayer.create(requireContext(), R.raw.beep_sound).apply {
                setOnCompletionListener { it.release() }
            }.start()
        }

        val intent = Intent(requireContext(), ResultActivity::class.java)
        intent.putExtra("result", rawResult!!.text)
        intent.putExtra("type", 1)
        startActivity(intent)
        // Resuming the preview with this handler keeps scanning active after the result screen is
        // launched.
        requireView().findViewById<ZXingScannerView>(R.id.zxing_scan).resumeCameraPreview(this)
    }

    /**
     * Starts the camera of camId (back at first) with the stored autofocus setting (default on)
     * when CAMERA is granted. Otherwise, unless the user refused it, it asks with request code 1,
     * answered in onRequestPermissionsResult.
     */
    private fun activateScanner() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Log.d("jopa", "yes")
            val preferences = requireActivity().getSharedPreferences(
                "settings",
                Context.MODE_PRIVATE
            )
            requireView().findViewById<ZXingScannerView>(R.id.zxing_scan).startCamera(camId)
            requireView().findViewById<ZXingScannerView>(R.id.zxing_scan).setAutoFocus(
                preferences.getBoolean("isAutofocus", true)
            )
        } else if (!isPermissionDenied) {
            requestPermissions(arrayOf(android.Manifest.permission.CAMERA), 1)
            Log.d("jopa", "no")
        }
    }

    /**
     * Any returned result restarts the camera, since onPause stopped it while the picker was open;
     * when data is present, its uri is passed on in string form under "uri".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activateScanner()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (data != null) {
                val intent = Intent(requireContext(), LoadingActivity::class.java)
                intent.putExtra("uri", data.data!!.toString())
                startActivity(intent)
            }
        } else {
            Log.d("jopa", "err")
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Log.d("jopa", "request result")
        // Code 1 is the one activateScanner uses; other codes are ignored.
        when (requestCode) {

            1 -> {

                Log.d("jopa", "permission granted")
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty()
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                ) {
                    // Permission is checked again before activateScanner, which would otherwise
                    // request it once more.
                    if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            android.Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        activateScanner()
                    }
                } else {
                    // The flag stops activateScanner, run again on the next resume, from asking
                    // again until the fragment is recreated.
                    isPermissionDenied = true
                    Toast.makeText(requireContext(), R.string.permission, Toast.LENGTH_SHORT).show()
                }
                return
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Starts the camera and registers this fragment for results on every return to the
        // foreground, pairing with stopCamera in onPause.
        activateScanner()
        requireView().findViewById<ZXingScannerView>(R.id.zxing_scan).setResultHandler(this)
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<ZXingScannerView>(R.id.zxing_scan).stopCamera()
    }

}
