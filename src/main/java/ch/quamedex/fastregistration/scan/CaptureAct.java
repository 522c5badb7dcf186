/*
 * Reuses the library's barcode capture screen unchanged; ScanActivity names it as the capture
 * activity for scans.
 */
package ch.quamedex.fastregistration.scan;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureAct extends CaptureActivity {

}
