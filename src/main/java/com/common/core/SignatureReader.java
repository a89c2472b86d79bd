/*
 * Looks up this package's signing certificates with the PackageManager taken at construction, and
 * turns the first one into 32 lowercase hex characters through DeviceInfo.hexDigest.
 */
package com.common.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.device.metrics.DeviceInfo;

/**
 * The app's signing certificate, as a digest for the device report.
 */
public final class SignatureReader {
    private final PackageManager packageManager;

    public SignatureReader(Context context) {
        packageManager = context.getPackageManager();
    }

    /**
     * Hex digest of the first signing certificate of the context's package; throws when the
     * package has none.
     */
    public String readSignature(Context context) throws PackageManager.NameNotFoundException {
        // GET_SIGNATURES fills signatures; only element 0 is hashed, so other signers do not
        // change the result.
        Signature[] signatures = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        return DeviceInfo.hexDigest(signatures[0].toCharsString());
    }
}
