package tw.gov.melvaren.pro.datatype;

/**
 * Rain gauge beside a pump station, with its 10-minute rainfall as display text.
 */
public class PumpRainStation {
    private String name;
    private String acc10MinRainfall;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAcc10MinRainfall() {
        return acc10MinRainfall;
    }

    public void setAcc10MinRainfall(String acc10MinRainfall) {
        this.acc10MinRainfall = acc10MinRainfall;
    }
}
