// Stand-in for the fingerprint helper library (a device feature, not served here), under the names
// its callers write. It answers as a device without a fingerprint reader: d() (a reader is there)
// and c() (a finger is enrolled) are false, and it never calls its listener.
package com.pro100svitlo.fingerprintAuthHelper;

import android.content.Context;
import android.os.Bundle;

public class e {
    private e() {
    }

    /** Builder: new e.a_2(context, listener).a(timeout).a(keyName).a(logging).e() */
    public static class a_2 {
        public a_2(Context context, c listener) {
        }

        public a_2 a(long timeoutMillis) {
            return this;
        }

        public a_2 a(String keyName) {
            return this;
        }

        public a_2 a(boolean logging) {
            return this;
        }

        public e e() {
            return new e();
        }
    }

    public boolean d() {
        return false;
    }

    public boolean c() {
        return false;
    }

    public void f() {
    }

    public void g() {
    }

    public void h() {
    }

    public void a(Bundle outState) {
    }

    public void b(Bundle savedInstanceState) {
    }
}
