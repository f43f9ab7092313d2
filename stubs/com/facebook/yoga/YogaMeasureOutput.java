/* Stand-in for Yoga as React Native uses it (no native layout engine): the measure types shadow nodes use. */
package com.facebook.yoga;

/** Packs a measured width and height into one long, as Yoga's measure functions return them. */
public class YogaMeasureOutput {
  public static long make(float width, float height) {
    final int wBits = Float.floatToRawIntBits(width);
    final int hBits = Float.floatToRawIntBits(height);
    return ((long) wBits) << 32 | ((long) hBits) & 0xFFFFFFFFL;
  }

  public static long make(int width, int height) {
    return make((float) width, (float) height);
  }

  public static float getWidth(long measureOutput) {
    return Float.intBitsToFloat((int) (0xFFFFFFFFL & (measureOutput >> 32)));
  }

  public static float getHeight(long measureOutput) {
    return Float.intBitsToFloat((int) (0xFFFFFFFFL & measureOutput));
  }
}
