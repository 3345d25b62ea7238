package tw.gov.melvaren.pro.activity;

/**
 * One district row of CheckDistrictActivity: its code, its name and whether the user has checked it
 * for push notifications.
 */
public class District {
    private String code;
    private String name;
    private boolean selected;

    public District(String code, String name, boolean selected) {
        this.code = code;
        this.name = name;
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
