/*
 * Plain mutable holder for a person's title, name and phone strings.
 */
package tw.gov.melvaren.pro.datatype;

public class RCMPerson {
	public String title;
	public String name;
	public String phone;
}
