/*
 * Builds a standalone survey page with a title, an expandable content list, buttons for the survey
 * record and photo gallery screens, and a logout menu item. onCreate sets the layout and then
 * setUI wires the two buttons, so both buttons must exist in survey_project_template. Logging out
 * blanks the stored account, name, type and department values, opens LoginActivity and finishes
 * this screen.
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
import tw.gov.melvaren.pro.activity.survey.ImagehsGridActivity;
import tw.gov.melvaren.pro.activity.survey.SurveyRecordActivity;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;

public class SurveyHSProjectTemplate extends Activity {
	private static final String TAG = SurveyHSProjectTemplate.class.getSimpleName();
	private String sourceFullClassName = "";
	private Bundle back_bundle = null;
	protected ExpandableListView contentListView = null;
	protected LinearLayout wrapperContentListView = null;
	
	private Button recordButton = null;
	private Button photoGallyButton = null;

	public Activity mActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_project_template);
		setUI();
	}
	
	/**
	 * Must run after setContentView, because a missing button id would make findViewById return
	 * null.
	 */
	private void setUI() {
		recordButton = (Button) findViewById(R.id.recordButton);
		recordButton.setOnClickListener(recordButtonEvent);
		
		photoGallyButton = (Button) findViewById(R.id.photoGallyButton);
		photoGallyButton.setOnClickListener(photoGallyButtonEvent);
	}

	// 開啟調查紀錄頁面
	View.OnClickListener recordButtonEvent = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	Intent intent = new Intent();
			intent.setClass(SurveyHSProjectTemplate.this, SurveyRecordActivity.class);
			startActivity(intent);
	    }
	};

	// 開啟相片集頁面
	View.OnClickListener photoGallyButtonEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoPhotoGallary();
		}
	};

	public void gotoPhotoGallary() {
		Intent xIntent = new Intent();
		xIntent.setClass(this, ImagehsGridActivity.class);

		Bundle bundle = new Bundle();
		// Passes isIndependent as true in the extras bundle handed to the gallery screen.
		bundle.putBoolean("isIndependent", true);
		xIntent.putExtras(bundle);
		
		startActivity(xIntent);
	}
	
	public void setAbstractContentView(int view_id){
		LinearLayout ContentLayout = (LinearLayout)findViewById(R.id.ContentLayout);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(view_id, null);
		ContentLayout.addView(view);
	}
	
	/**
	 * Styles the expandable list with transparent 5-pixel gaps between groups and children.
	 * setDividerHeight comes after both setDivider calls because setDivider resets the height to
	 * the drawable's own size. Call this only once content holding ExpandManListView is in place,
	 * or the lookup returns null.
	 */
	public void customization(){
		contentListView = (ExpandableListView)findViewById(R.id.ExpandManListView);
		Drawable group_border = new ColorDrawable(getResources().getColor(R.drawable.transparent_color));
		contentListView.setDivider(group_border);
		contentListView.setChildDivider(group_border);
		contentListView.setDividerHeight(5);

		wrapperContentListView = (LinearLayout)findViewById(R.id.wrapperContentLayout);
	}
	
	public void setTitle(String title){
		((TextView)findViewById(R.id.Title)).setText(title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

	@Override
	public void onResume(){
		super.onResume();
	}
	
	// Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 4 is the same value that onOptionsItemSelected checks for logout.
		menu.add(0, 4, 0, getResources().getString(R.string.menu_logout)).setIcon(android.R.drawable.ic_menu_revert);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		int id = item.getItemId();
		// Blanks the four stored user values and then finishes this screen after starting the
		// login page. Other item ids skip this branch.
		if (id == 4) {
			SharedPreferencesModal.saveSharedPreferences(SurveyHSProjectTemplate.this, "account", "");
			SharedPreferencesModal.saveSharedPreferences(SurveyHSProjectTemplate.this, "name", "");
			SharedPreferencesModal.saveSharedPreferences(SurveyHSProjectTemplate.this, "type", "");
			SharedPreferencesModal.saveSharedPreferences(SurveyHSProjectTemplate.this, "department", "");

			intent.setClass(SurveyHSProjectTemplate.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		
		// Reached for every item, including logout, so the superclass still sees each selection.
		return super.onOptionsItemSelected(item);
	}
}
