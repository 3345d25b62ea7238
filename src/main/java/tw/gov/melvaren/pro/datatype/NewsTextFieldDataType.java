/*
 * Holds the time, content and link text views of one news row.
 */
package tw.gov.melvaren.pro.datatype;

import android.widget.TextView;

public class NewsTextFieldDataType {


    private TextView CONTENT = null;
    private TextView TIME = null;

    private TextView URI = null;

    /**
     * The arguments come as time, content, then link, which is a different order from the field
     * declarations.
     */
    public NewsTextFieldDataType(TextView tIME, TextView cONTENT, TextView uIRI) {
        TIME = tIME;
        CONTENT = cONTENT;
        URI = uIRI;
    }

    public TextView getTimeItem() {
        return TIME;
    }

    public TextView getContentItem() {
        return CONTENT;
    }

    public TextView getUriItem() {
        return URI;
    }
}
