/*
 * Plain view model that holds three public strings: title, content and tag.
 */
package ctrip.business.pay.bus.model;

import ctrip.business.ViewModel;

public class PayCustomTitleModel extends ViewModel {
    public String title;
    public String content;
    public String tag;
}
