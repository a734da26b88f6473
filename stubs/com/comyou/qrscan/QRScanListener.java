/* Stand-in for comyou qrscan's QRScanListener (not served): receives the text of a scanned QR code. */
package com.comyou.qrscan;

public interface QRScanListener {

    void onScanResult(String scanResult);
}
