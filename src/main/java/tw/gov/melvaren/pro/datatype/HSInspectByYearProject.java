/*
 * A serializable project name and index pair, with a static slot holding the current project.
 */
package tw.gov.melvaren.pro.datatype;

import java.io.Serializable;

public class HSInspectByYearProject implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ProjectName;
    public String ProjectIdx;
    public static HSInspectByYearProject CURRENT_id_PRJOECT;
}
