package ctrip.android.reactnative;

/** The container for foldable devices in their translucent mode. */
public class CRNBaseActivityForFoldTrans extends CRNBaseActivity {
}
