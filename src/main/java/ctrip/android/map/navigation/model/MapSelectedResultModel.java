package ctrip.android.map.navigation.model;

/** The map app the user chose (its English name), reported to the caller. */
public class MapSelectedResultModel {
    private final String mapName;

    public MapSelectedResultModel(String mapName) {
        this.mapName = mapName;
    }

    public String getMapName() {
        return mapName;
    }
}
