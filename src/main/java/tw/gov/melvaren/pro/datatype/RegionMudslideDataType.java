package tw.gov.melvaren.pro.datatype;

/**
 * Mudslide alert counts of one town: its id, its name and the red and yellow alert counts as text.
 */
public class RegionMudslideDataType {
    private String id;
    private String name;
    private String red;
    private String yellow;

    public RegionMudslideDataType(String id, String name, String red, String yellow) {
        this.id = id;
        this.name = name;
        this.red = red;
        this.yellow = yellow;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRed() {
        return red;
    }

    public String getYellow() {
        return yellow;
    }
}
