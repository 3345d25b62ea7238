/*
 * Base screen for survey projects. It shows the survey_project_template layout with a record
 * button, a photo-gallery button, a title line and a logout menu item. Other code places its own
 * layout into ContentLayout through setAbstractContentView, then calls customization to style the
 * expandable list inside it. Logout blanks the stored profile keys and replaces this screen with
 * LoginActivity.
 */
package tw.gov.melvaren.pro.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.LoginActivity;
import tw.gov.melvaren.pro.activity.survey.ImagehsGridActivity;
import tw.gov.melvaren.pro.activity.survey.SurveyRecordActivity;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;

public class SurveyHSWaterGateProjectTemplate extends Activity {
    private static final String TAG = SurveyHSWaterGateProjectTemplate.class.getSimpleName();

    public Activity mActivity;

    private String sourceFullClassName = "";
    private Bundle back_bundle = null;

    protected ExpandableListView contentListView = null;
    protected LinearLayout wrapperContentListView = null;

    private Button recordButton = null;
    private Button photoGallyButton = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.survey_project_template);

        // This must follow setContentView, because setUI looks up both buttons in that layout.
        setUI();
    }

    private void setUI() {
        recordButton = (Button) findViewById(R.id.recordButton);
        recordButton.setOnClickListener(recordButtonEvent);

        photoGallyButton = (Button) findViewById(R.id.photoGallyButton);
        photoGallyButton.setOnClickListener(photoGallyButtonEvent);

    }

    /**
     * The listener is a field initializer, so it exists before onCreate runs setUI and attaches
     * it.
     */
    View.OnClickListener recordButtonEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent();
            mIntent.setClass(SurveyHSWaterGateProjectTemplate.this, SurveyRecordActivity.class);
            startActivity(mIntent);
        }
    };

    View.OnClickListener photoGallyButtonEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoPhotoGallary();
        }
    };

    /**
     * Sets the boolean extra isIndependent to true for ImagehsGridActivity. This screen is not
     * finished, so Back returns to it.
     */
    public void gotoPhotoGallary(){
        Intent mIntent = new Intent();
        mIntent.setClass(this , ImagehsGridActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isIndependent",true);
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
    }

    // inflates the given layout into the content area
    public void  setAbstractContentView(int mlayout) {
        // Each call appends one more inflated view to ContentLayout. Because no parent is passed
        // to inflate, the layout_* attributes on the new view's root are dropped.
        LinearLayout wrapperLayout = ((LinearLayout) findViewById(R.id.ContentLayout));
        wrapperLayout.addView(((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(mlayout, null));

    }

    /**
     * A view with id ExpandManListView must already be on screen, typically added through
     * setAbstractContentView, or the divider calls fail on null. Groups and children share one
     * transparent drawable, so the 5-pixel divider height shows as empty gaps.
     */
    public void customization(){
    	  /*Expand to List*/
        contentListView = (ExpandableListView)findViewById(R.id.ExpandManListView);
        ColorDrawable transparentDrawable = new ColorDrawable(getResources().getColor(R.drawable.transparent_color)) ;

        contentListView.setDivider(transparentDrawable);//Set the divider of a group
        contentListView.setChildDivider(transparentDrawable);//Set the divider of an item
        contentListView.setDividerHeight(5);//Set the height of a divider

        wrapperContentListView = (LinearLayout)findViewById(R.id.wrapperContentLayout);
    }

    /**
     * A String argument selects this overload over Activity.setTitle(CharSequence), so the text
     * goes to the layout's Title view, not the window title.
     */
    public void setTitle(String title){
        TextView Title = (TextView)findViewById(R.id.Title);
        Title.setText(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
 // ----------------- menu options ---------------------
    
    /*Menu*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 4 must match the case tested in onOptionsItemSelected.
        menu.add(0, 4, 0, getResources().getString(R.string.menu_logout)).setIcon(android.R.drawable.ic_menu_revert);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent mIntent = new Intent();

        switch(item.getItemId()){
            case 4:  // 登出
                // All four profile keys are saved as empty strings before LoginActivity starts.
                // finish then drops this screen, so Back from the login screen does not return
                // here.
                SharedPreferencesModal.saveSharedPreferences(SurveyHSWaterGateProjectTemplate.this, "account", "");
            	SharedPreferencesModal.saveSharedPreferences(SurveyHSWaterGateProjectTemplate.this, "name", "");
                SharedPreferencesModal.saveSharedPreferences(SurveyHSWaterGateProjectTemplate.this, "type", "");
            	SharedPreferencesModal.saveSharedPreferences(SurveyHSWaterGateProjectTemplate.this, "department", "");

            	mIntent.setClass(SurveyHSWaterGateProjectTemplate.this, LoginActivity.class);
            	startActivity(mIntent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
