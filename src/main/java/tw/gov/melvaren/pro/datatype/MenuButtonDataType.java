/*
 * Bundles the two images and four text views of one menu entry so that code filling the entry can
 * reach them together. The views are set once in the constructor and exposed only through getters,
 * since there are no setters, so the holder always points at the views it was built with.
 */
package tw.gov.melvaren.pro.datatype;

import android.widget.ImageView;
import android.widget.TextView;

public class MenuButtonDataType {

    private ImageView check_imgView;
    private ImageView self_imgView;
    private TextView menuId_textView;
    private TextView menuActivity_textView;
    private TextView menuType_textView;
    private TextView menuName_textView;


    /**
     * The argument order is check image, own image, then the id, activity, type and name text
     * views; passing views in a different order quietly swaps which view each getter returns.
     */
    public MenuButtonDataType(ImageView check_imgView, ImageView self_imgView,
                              TextView menuId_textView, TextView menuActivity_textView,
                              TextView menuType_textView, TextView menuName_textView) {
        super();
        this.check_imgView = check_imgView;
        this.self_imgView = self_imgView;
        this.menuId_textView = menuId_textView;
        this.menuActivity_textView = menuActivity_textView;
        this.menuType_textView = menuType_textView;
        this.menuName_textView = menuName_textView;
    }

    public ImageView getCheck_imgView() {
        return check_imgView;
    }

    public ImageView getSelf_imgView() {
        return self_imgView;
    }

    public TextView getMenuId_textView() {
        return menuId_textView;
    }


    public TextView getMenuActivity_textView() {
        return menuActivity_textView;
    }


    public TextView getMenuType_textView() {
        return menuType_textView;
    }

    public TextView getMenuName_textView() {
        return menuName_textView;
    }


}
