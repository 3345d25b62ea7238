/*
 * Mutable record of a person's details, their emergency contact, and lon/lat coordinates as
 * doubles, all public fields with no behaviour.
 */
package tw.gov.melvaren.pro.datatype;

public class UnderPrivileged {
    public String name;
    public String gender;
    public String category;
    public String residence;
	public String sanctuary;
    public String address;
    public String tel;
    public String convenience;
    public String emgContact;
    public String emgTel;
    public double lon;
    public double lat;
}
