/*
 * Provides a base survey-project screen whose frame holds a record button, a photo gallery button,
 * a title and a content area that subclasses fill. Subclasses add their own layout with
 * setAbstractContentView and then call customization to style the expandable list it contains.
 * Both buttons start another activity with projectType "3"; the gallery path also sets
 * isIndependent to true. The options menu offers logout, which blanks four stored preferences,
 * opens the login screen and finishes this activity.
 */
package tw.gov.melvaren.pro.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

public class FIProjectTemplate extends Activity
{
	private static final String TAG = "FIProjectTemplate";
	public Activity mActivity;
	private String sourceFullClassName = "";
    private Bundle back_bundle = null;
    protected ExpandableListView contentListView = null;
    protected LinearLayout wrapperContentListView = null;
    
    private Button recordButton = null;
    private Button photoGallyButton = null;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before setUI runs, because setUI looks its buttons up in this
        // layout; without it both lookups return null and setOnClickListener throws.
        setContentView(R.layout.survey_project_template);
        
        setUI();
    }
    
    private void setUI(){
    	recordButton = (Button)findViewById(R.id.recordButton);
    	recordButton.setOnClickListener(recordButtonEvent);
    	
    	photoGallyButton = (Button)findViewById(R.id.photoGallyButton);
    	photoGallyButton.setOnClickListener(photoGallyButtonEvent);
    }
    
    /**
     * Opens SurveyRecordActivity with only projectType "3" in its extras.
     */
    View.OnClickListener recordButtonEvent = new Button.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(FIProjectTemplate.this, SurveyRecordActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("projectType", "3");
			intent.putExtras(bundle);
			startActivity(intent);
		}
    	
    };

    View.OnClickListener photoGallyButtonEvent = new Button.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			gotoPhotoGallary();
		}
    	
    };
	
	/**
	 * Builds the same kind of intent as the record button but targets ImageGridActivity and adds
	 * the isIndependent flag; the gallery button calls this method, and other callers can too.
	 */
	public void gotoPhotoGallary(){
		Intent intent = new Intent();
		intent.setClass(FIProjectTemplate.this,ImageGridActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isIndependent", true);
		bundle.putString("projectType", "3");
		intent.putExtras(bundle);
		startActivity(intent);
	}

    /**
     * Inflates layout_id with no parent and appends it as the last child of ContentLayout, so the
     * inflated root's own layout parameters are not applied, and each call stacks one more view.
     */
    public void setAbstractContentView(int layout_id)
    {
        LinearLayout ContentLayout = (LinearLayout)findViewById(R.id.ContentLayout);
        LayoutInflater linf = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ContentLayout.addView(linf.inflate(layout_id, null));
    }

    /**
     * Call this only after a layout that contains ExpandManListView has been added, for example
     * through setAbstractContentView; otherwise findViewById returns null and setDivider throws.
     */
    public void customization()
    {
        contentListView = (ExpandableListView) findViewById(R.id.ExpandManListView);

        // To clear the divider (line) injected by ExpandableListView
        Drawable transparentDrawable = new ColorDrawable(getResources().getColor(R.drawable.transparent_color));
        contentListView.setDivider(transparentDrawable);
        contentListView.setChildDivider(transparentDrawable);
        // Leaves a 5-pixel transparent gap between rows in place of a visible line.
        contentListView.setDividerHeight(5);

        wrapperContentListView = (LinearLayout) findViewById(R.id.wrapperContentLayout);
    }
    
    /**
     * A String argument picks this overload over Activity.setTitle(CharSequence), so the text goes
     * into the layout's Title view rather than the window title.
     */
    public void setTitle(String title){
        TextView Title = (TextView)findViewById(R.id.Title);
        Title.setText(title);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        return super.onKeyDown(keyCode, event);
    }

    public void onResume(){
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the logout item with group 0, order 0 and item id 4, which is the id
        // onOptionsItemSelected checks.
        menu.add(0, 4, 0, getResources().getString(R.string.menu_logout)).setIcon(android.R.drawable.ic_menu_revert);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();

        // Logout saves empty strings for account, name, type and department, starts LoginActivity,
        // then calls finish() so this screen is removed from the back stack.
        if (item.getItemId() == 4) {
            SharedPreferencesModal.saveSharedPreferences(FIProjectTemplate.this, "account", "");
            SharedPreferencesModal.saveSharedPreferences(FIProjectTemplate.this, "name", "");
            SharedPreferencesModal.saveSharedPreferences(FIProjectTemplate.this, "type", "");
            SharedPreferencesModal.saveSharedPreferences(FIProjectTemplate.this, "department", "");
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

        // The superclass is still called for every item, logout included.
        return super.onOptionsItemSelected(item);
    }
}
