/*
 * Holds one display item shared by the history and favorites lists. The delete requests send its
 * id, and isRemoving marks an item whose delete is in flight.
 */
package ctrip.base.ui.sidetoolbox.data;

public class CTSideToolBoxProductModel {
    public String id;
    public String productId;
    public String type;
    public String tab;
    public String imgUrl;
    public String title;
    public String tag;
    public String jmpUrl;
    public boolean isRemoving = false;
}
