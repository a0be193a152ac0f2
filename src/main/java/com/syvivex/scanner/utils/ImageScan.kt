package com.syvivex.scanner.utils

import android.app.Activity

/** Made by LoadingActivity for the picture it scans; the scanning itself is done there. */
class ImageScan(activity: Activity)
