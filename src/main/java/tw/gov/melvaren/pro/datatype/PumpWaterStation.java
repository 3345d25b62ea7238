package tw.gov.melvaren.pro.datatype;

/**
 * Water level station beside a pump station, with its level as display text.
 */
public class PumpWaterStation {
    private String name;
    private String waterLevel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWaterLevel() {
        return waterLevel;
    }

    public void setWaterLevel(String waterLevel) {
        this.waterLevel = waterLevel;
    }
}
