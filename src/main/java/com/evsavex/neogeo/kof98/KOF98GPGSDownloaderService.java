/*
 * Configures the expansion file download service by giving the base DownloaderService its
 * licensing public key, its salt bytes and the class name of the alarm receiver.
 */
package com.evsavex.neogeo.kof98;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class KOF98GPGSDownloaderService extends DownloaderService {
    // stuff for LVL -- MODIFY FOR YOUR APPLICATION!
	public static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	// used by the LVL checker
	public static byte[] SALT = new byte[] {
		0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d,
		0x0e, 0x0f, 0x10, 0x11, 0x12, 0x13, 0x14
	};
	
    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        // Returns the shared static array itself, so any change made through it is seen by every
        // later call.
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // Ties this service's alarms to KOF98GPGSAlarmReceiver, which calls
        // startDownloadServiceIfRequired with this service.
        return KOF98GPGSAlarmReceiver.class.getName();
    }
}
