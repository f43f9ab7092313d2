package ctrip.business.cityselector.data;

/**
 * The search text, with the tabs selected while it was typed.
 */
public class CTCitySelectorSearchTextModel {
    public String text;
    public CTCitySelectorHorizontalModel currentSelectorHorizontalModel;
    public CTCitySelectorVerticalModel currentSelectorVerticalModel;
}
