/*
 * Shows one photo from the "photoUrl" extra. init hands the ImageView and URL to PhotoProcess,
 * keeps the bitmap that setPic2 returns, and installs PhotoProcess's touch listener with the
 * window manager. finish detaches that bitmap from the view and recycles it.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.util.PhotoProcess;
import tw.gov.melvaren.pro.util.bitmapfun.ImageFetcher;

public class SurveySamplePhotoActivity extends FragmentActivity {
	
	/** SurveySamplePhotoActivity
	 *	Function:
	 * 		show single photo
	 * 		1.load photo with photo Url
	 */

	private static final String TAG = "SurveySamplePhotoActivity";
	private ImageFetcher mImageFetcher;
	private int mImageThumbSize;
	ImageView iv=null;
	Bitmap bitmap=null;
	String mCurrentPhotoPath="";
	/*
	 * The Lifecycle
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.survey_sample_photo);	
		init();
	}

	private void init(){
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        // The fetcher is sized by the thumbnail dimension from resources.
        mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		iv=(ImageView) findViewById(R.id.singlePhoto);
		Bundle sample_bundle=this.getIntent().getExtras();
		String photoUrl=sample_bundle.getString("photoUrl");
		PhotoProcess pp=new PhotoProcess(this, iv,photoUrl);
		bitmap=pp.setPic2();
		pp.setTouchListener(this.getWindowManager());
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Decodes the file at the path straight into the image view; if decoding fails, decodeFile
	 * returns null and the view is cleared.
	 */
	private void setPhotoImg(String mCurrentPhotoPath){
		Bitmap bitmap2 = BitmapFactory.decodeFile(mCurrentPhotoPath);
		iv.setImageBitmap(bitmap2);
	}
	@Override
	public void finish() {
		if(bitmap!=null){
			// The view drops the bitmap before recycle, so it never draws a recycled bitmap.
			iv.setImageDrawable(null);
			bitmap.recycle();
		}
		super.finish();
	}
	
}
