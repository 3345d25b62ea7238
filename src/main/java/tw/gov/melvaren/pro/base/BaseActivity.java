package tw.gov.melvaren.pro.base;

/**
 * The steps every data page goes through.
 */
public interface BaseActivity {

    /** 初始化畫面元件 */
    void init();

    /** 取得資料 */
    void getData(String url);

    /** 設定下拉選單並顯示資料 */
    void setSpinnerAndShowData();
}
