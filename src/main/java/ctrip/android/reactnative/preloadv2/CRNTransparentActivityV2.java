package ctrip.android.reactnative.preloadv2;

/** The transparent V2 container for pages with a transparent background (isTransparentBg=YES); the manifest gives it its own theme and window behaviour. */
public class CRNTransparentActivityV2 extends CRNBaseActivityV2 {
}
