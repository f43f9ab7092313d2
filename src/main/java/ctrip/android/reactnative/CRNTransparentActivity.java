package ctrip.android.reactnative;

/** The container for pages with a transparent background (isTransparentBg=YES); its theme is translucent. */
public class CRNTransparentActivity extends CRNBaseActivity {
}
