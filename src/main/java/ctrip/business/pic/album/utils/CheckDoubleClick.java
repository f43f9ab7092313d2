package ctrip.business.pic.album.utils;

/**
 * The album's double-click guard: the app's half-second rule, under the package the album imports.
 */
public class CheckDoubleClick extends ctrip.business.util.CheckDoubleClick {
}
