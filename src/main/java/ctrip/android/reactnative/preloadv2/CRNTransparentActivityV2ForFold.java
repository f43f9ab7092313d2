package ctrip.android.reactnative.preloadv2;

/** The transparent V2 container for embedded beside other screens on foldable devices; the manifest gives it its own theme and window behaviour. */
public class CRNTransparentActivityV2ForFold extends CRNBaseActivityV2 {
}
