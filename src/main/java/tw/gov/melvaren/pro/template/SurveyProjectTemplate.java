/*
 * Base survey-project screen built on the survey_project_template layout. A record button opens
 * SurveyRecordActivity, a gallery button opens ImageGridActivity, and a single menu item logs out.
 * Callers add their own layout into ContentLayout with setAbstractContentView and afterwards call
 * customization. customization finds and styles the expandable list and keeps it and its wrapper
 * in protected fields for subclasses.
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
import tw.gov.melvaren.pro.activity.survey.ImageGridActivity;
import tw.gov.melvaren.pro.activity.survey.SurveyRecordActivity;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;

public class SurveyProjectTemplate extends Activity {
    private static final String TAG = SurveyProjectTemplate.class.getSimpleName();

    public Activity mActivity;

    private String sourceFullClassName = "";
    private Bundle back_bundle = null;

    /**
     * Both fields stay null until customization has run.
     */
    protected ExpandableListView contentListView = null;
    protected LinearLayout wrapperContentListView = null;

    private Button recordButton = null;
    private Button photoGallyButton = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.survey_project_template);

        // Runs after setContentView because the buttons are looked up in the layout it sets.
        setUI();
    }

    private void setUI() {
        recordButton = (Button) findViewById(R.id.recordButton);
        recordButton.setOnClickListener(recordButtonEvent);

        photoGallyButton = (Button) findViewById(R.id.photoGallyButton);
        photoGallyButton.setOnClickListener(photoGallyButtonEvent);

    }

    /**
     * Opens the record screen with an empty Intent and no extras, leaving this screen on the back
     * stack.
     */
    View.OnClickListener recordButtonEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent();
            mIntent.setClass(SurveyProjectTemplate.this, SurveyRecordActivity.class);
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
     * Public, so subclasses can open the gallery without the button. ImageGridActivity receives
     * isIndependent set to true.
     */
    public void gotoPhotoGallary(){
        Intent mIntent = new Intent();
        mIntent.setClass(this , ImageGridActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isIndependent",true);
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
    }

    // inflates the given layout into the content area
    public void  setAbstractContentView(int mlayout) {
        // Works only once onCreate has set the template. Repeated calls stack views in
        // ContentLayout, and inflating with a null parent ignores the inflated root's layout_*
        // attributes.
        LinearLayout wrapperLayout = ((LinearLayout) findViewById(R.id.ContentLayout));
        wrapperLayout.addView(((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(mlayout, null));

    }

    /**
     * ExpandManListView must already be in the window, usually through setAbstractContentView, or
     * contentListView is null and setDivider fails. One transparent drawable serves as both group
     * and child divider, so rows are separated by 5-pixel empty gaps.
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
     * This overloads rather than overrides Activity.setTitle. Passing a String fills the layout's
     * Title text view and leaves the window title unchanged.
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
        // Group 0, id 4, order 0; the id is what onOptionsItemSelected tests for.
        menu.add(0, 4, 0, getResources().getString(R.string.menu_logout)).setIcon(android.R.drawable.ic_menu_revert);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent mIntent = new Intent();

        // Ids other than 4 fall straight through to the superclass handler.
        switch(item.getItemId()){
            case 4:  // 登出
                // The account, name, type and department keys are each saved as empty strings.
                // Then LoginActivity opens and finish removes this screen from the back stack.
                SharedPreferencesModal.saveSharedPreferences(SurveyProjectTemplate.this, "account", "");
            	SharedPreferencesModal.saveSharedPreferences(SurveyProjectTemplate.this, "name", "");
                SharedPreferencesModal.saveSharedPreferences(SurveyProjectTemplate.this, "type", "");
            	SharedPreferencesModal.saveSharedPreferences(SurveyProjectTemplate.this, "department", "");

            	mIntent.setClass(SurveyProjectTemplate.this, LoginActivity.class);
            	startActivity(mIntent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
