package tw.gov.melvaren.pro.datatype;

/**
 * Flood sensor beside a pump station; status is "0" normal, "1" warning or "2" flooded.
 */
public class PumpFloodStation {
    private String name;
    private String status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
