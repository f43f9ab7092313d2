package ctrip.android.reactnative.preloadv2;

/** The V2 container for translucent mode on foldable devices; the manifest gives it its own theme and window behaviour. */
public class CRNBaseActivityV2ForFoldTrans extends CRNBaseActivityV2 {
}
