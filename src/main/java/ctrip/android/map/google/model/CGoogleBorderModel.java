/*
 * Serializable border data: a list of features, each with a type and coordinates nested four lists
 * deep.
 */
package ctrip.android.map.google.model;

import java.io.Serializable;
import java.util.List;

public class CGoogleBorderModel implements Serializable {
    public List<Feature> features;

    public static class Geometry {
        public List<List<List<List<Double>>>> coordinates;
    }

    public static class Feature {
        public Geometry geometry;
        public String type;
    }
}
