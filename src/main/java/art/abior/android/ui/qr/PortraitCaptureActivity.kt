package art.abior.android.ui.qr

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * Barcode capture activity for the ZXing Journeyapps scanner intent.
 */
class PortraitCaptureActivity : CaptureActivity()
