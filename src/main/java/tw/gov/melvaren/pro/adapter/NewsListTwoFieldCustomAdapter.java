/*
 * Binds news rows from three parallel arrays and counts rows by the key array, so date and title
 * must be at least as long. Row views are recycled through a TwoTextFieldDataType holder kept as
 * the view's tag. While binding, each row looks itself up in the News table by KEY and takes its
 * title colour from that record.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.sqldata.News;
import tw.gov.melvaren.pro.datatype.TwoTextFieldDataType;
import tw.gov.melvaren.pro.util.DataUtil;

/**
 * News list over parallel arrays indexed by row: date, title and news KEY. The title view is
 * tagged with the KEY, and a title the user has already opened (hasRead in the News table) is
 * shown in gray, an unread one in black.
 */
public class NewsListTwoFieldCustomAdapter extends BaseAdapter {

    private String[] date = null;
    private String[] title = null;
    private String[] key = null;
    private Context context = null;
    private LayoutInflater myInflater;

    public NewsListTwoFieldCustomAdapter(Context context, String[] date, String[] title, String[] key) {
        myInflater = LayoutInflater.from(context);
        this.date = date;
        this.title = title;
        this.key = key;
        this.context = context;
    }

    public int getCount() {
        return key.length;
    }

    public Object getItem(int position) {
        return key[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TwoTextFieldDataType holder;
        // Only a freshly inflated row gets the white background and a new holder; a recycled row
        // keeps both from its first bind.
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.news_listitem, null);
            convertView.setBackgroundColor(Color.WHITE);
            holder = new TwoTextFieldDataType(
                    (TextView) convertView.findViewById(R.id.DateItem),
                    (TextView) convertView.findViewById(R.id.TitleItem));
            convertView.setTag(holder);
        } else {
            holder = (TwoTextFieldDataType) convertView.getTag();
        }

        // The title view only gets its KEY tag here; its text is set further down, together with
        // its colour.
        holder.getMainItem().setText(date[position]);
        holder.getSubItem().setTag(key[position]);

        // Each bind opens its own News handle and closes it, together with the cursor, before
        // returning.
        News news = new News(context, false);
        Cursor c = news.getNewsList(key[position]);
        // Column 5 of the first record is the read flag. No record, or any value other than 1,
        // leaves the title black; a KEY not yet stored shows as unread.
        boolean hasRead = c.moveToFirst() && c.getInt(5) == 1;
        c.close();
        news.close();
        DataUtil.setTextViewFontColor(holder.getSubItem(), title[position],
                context.getResources().getColor(hasRead ? R.drawable.gray : R.drawable.black));

        return convertView;
    }
}
