package ctrip.base.ui.sidetoolbox.data;

/**
 * A list-page entry: departure city and date range instead of a price.
 */
public class CTSideToolBoxProductListModel extends CTSideToolBoxProductModel {
    public String startCity;
    public String dateRange;
}
