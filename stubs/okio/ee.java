// Stand-in for "okio.ee", an obfuscated class of the vendor's device-security SDK (it only shares
// the okio package name with Square's okio). ctrip.android.security.SecurityUtil extends it and
// calls none of its members; nothing hidden is decoded here.
package okio;

public abstract class ee {
    protected ee() {
    }
}
