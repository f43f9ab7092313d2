/*
 * Serializable log record of one returned photo: its path, its index and the method that returned
 * it.
 */
package ctrip.base.ui.mediatools.selector.model;

import java.io.Serializable;

public class CTMediaSelectorCallbackLogModel implements Serializable{

    //返回照片的地址
    public String path;
    //返回照片的序号
    public int index;
    //返回照片的方法
    public String album;
}
