package ctrip.business.cityselectorv2.data.bean;

/**
 * The text typed into the search field.
 */
public class CitySelectorSearchTextModel {
    public String text;
}
