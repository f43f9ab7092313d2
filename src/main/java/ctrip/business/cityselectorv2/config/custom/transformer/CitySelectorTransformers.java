/*
 * Holds one shared instance of each preset transformer, created when the class loads. gs() and
 * htl() return that same instance on every call.
 */
package ctrip.business.cityselectorv2.config.custom.transformer;

/**
 * 定位转换预设方案
 */
public final class CitySelectorTransformers {

  private CitySelectorTransformers() {

  }

  private static final CitySelectorTransformer HTL = new CitySelectorHtlTransformer();

  private static final CitySelectorTransformer GS = new CitySelectorGsTransformer();

  public static CitySelectorTransformer gs() {
    return GS;
  }

  public static CitySelectorTransformer htl() {
    return HTL;
  }
}
