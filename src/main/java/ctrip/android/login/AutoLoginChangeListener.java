package ctrip.android.login;

/**
 * Told once whether the automatic login at start-up succeeded.
 */
public interface AutoLoginChangeListener {
    void autoLoginFinish(boolean result);
}
