// Stand-in for the fingerprint helper library's listener (a device feature, not served here),
// under the name its callers write.
package com.pro100svitlo.fingerprintAuthHelper;

public interface c {
    void a(boolean withFingerprint, long cryptoObjectId);

    void a(boolean authSuccessful, int errorCode, CharSequence errorMessage);
}
