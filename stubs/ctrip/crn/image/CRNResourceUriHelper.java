/* Stand-in for the React Native vendor fork's CRN hooks (no JS engine or native image pipeline): the hook types the app sets. */
package ctrip.crn.image;

/** Holds the hooks the image and text components of a CRN page read. */
public class CRNResourceUriHelper {
  private static CRNAssetResourceHandler sAssetResourceHandler;
  private static CRNStatusContentChangeHandler sStatusContentHandler;
  private static CRNImageSizeCheckHandler sImageSizeCheckHandler;
  private static CRNImageUrlHandler sImageUrlHandler;
  private static CRNFixedHandler sFixedHandler;
  private static boolean sReactImageInspectOpen;
  private static float sMcdImageConfigRation;
  private static String sKeyboardEditTextContent;

  public static void setCRNAssetResourceHandler(CRNAssetResourceHandler handler) { sAssetResourceHandler = handler; }
  public static CRNAssetResourceHandler getCRNAssetResourceHandler() { return sAssetResourceHandler; }
  public static void setStatusContentHandled(CRNStatusContentChangeHandler handler) { sStatusContentHandler = handler; }
  public static CRNStatusContentChangeHandler getStatusContentHandled() { return sStatusContentHandler; }
  public static void setCRNImageSizeCheckHandler(CRNImageSizeCheckHandler handler) { sImageSizeCheckHandler = handler; }
  public static CRNImageSizeCheckHandler getCRNImageSizeCheckHandler() { return sImageSizeCheckHandler; }
  public static void setCRNImageUrlHandler(CRNImageUrlHandler handler) { sImageUrlHandler = handler; }
  public static CRNImageUrlHandler getCRNImageUrlHandler() { return sImageUrlHandler; }
  public static void setmCRNFixedHandler(CRNFixedHandler handler) { sFixedHandler = handler; }
  public static CRNFixedHandler getmCRNFixedHandler() { return sFixedHandler; }
  public static void setReactImageInspectOpen(boolean open) { sReactImageInspectOpen = open; }
  public static boolean isReactImageInspectOpen() { return sReactImageInspectOpen; }
  public static void setMcdImageConfigRation(float ration) { sMcdImageConfigRation = ration; }
  public static float getMcdImageConfigRation() { return sMcdImageConfigRation; }

  /** The text of the finish key of the custom keyboard. */
  public static void setKeyboardEditTextContent(String content) { sKeyboardEditTextContent = content; }
  public static String getKeyboardEditTextContent() { return sKeyboardEditTextContent; }
}
