package ctrip.android.reactnative.preloadv2;

/** The V2 container for full screen on foldable devices; the manifest gives it its own theme and window behaviour. */
public class CRNBaseActivityV2ForFoldFullScreen extends CRNBaseActivityV2 {
}
