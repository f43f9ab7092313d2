package ctrip.base.ui.sidetoolbox.data;

/**
 * The trailing "more" entry that opens the full history or favourites page (jmpUrl).
 */
public class CTSideToolBoxProductMoreModel extends CTSideToolBoxProductModel {
}
