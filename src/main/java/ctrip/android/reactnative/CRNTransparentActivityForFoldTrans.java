package ctrip.android.reactnative;

/** The transparent container for foldable devices in their translucent mode. */
public class CRNTransparentActivityForFoldTrans extends CRNBaseActivity {
}
