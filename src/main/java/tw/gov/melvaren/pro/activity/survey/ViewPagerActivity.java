/*
 * Swipeable gallery of photos whose URLs arrive as a JSON array string in the "photoUrl" extra.
 * init parses the array and turns the URLs into drawables through ImageFetcher before the layout
 * is set. The pager adapter makes one PhotoView per page from that drawable list, and a page
 * listener keeps the "(n/total)" title in step.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.photoview.PhotoView;
import tw.gov.melvaren.pro.util.bitmapfun.ImageFetcher;

public class ViewPagerActivity extends FragmentActivity {
    private static final String TAG ="ViewPagerActivity";
    private ImageFetcher mImageFetcher;
    private ViewPager mViewPager;
	private int mImageThumbSize;
	private LinkedList<String> urlPaths;
	private LinkedList<BitmapDrawable> urlPathsBitmapDrawableList;
	private TextView titleView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the views are set up, because the title and the adapter need the drawable
        // list.
        init();
        setContentView(R.layout.survey_sample_photo_viewpaper);
        mViewPager = (ViewPager) findViewById(R.id.photoViewPaper);
        titleView=(TextView) findViewById(R.id.title);
        // The title starts at page 1; onPageSelected updates it on each page change.
        titleView.setText("巡查相片(1/"+urlPathsBitmapDrawableList.size()+")");
        mViewPager.setAdapter(new SamplePagerAdapter());
        
        ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				Log.e(TAG,"onPageSelected"+arg0);
				if(urlPathsBitmapDrawableList!=null&&urlPathsBitmapDrawableList.size()>0){
					// arg0 is zero-based, so the third of five pages shows "(3/5)".
					titleView.setText("巡查相片("+(arg0+1)+"/"+urlPathsBitmapDrawableList.size()+")");
				}else{
					titleView.setText("巡查相片");
				}
			}
        };
		mViewPager.setOnPageChangeListener(onPageChangeListener);  
       
    }
    
    private void init(){
    	mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageFetcher = new ImageFetcher(this, mImageThumbSize);
        
		urlPaths=new LinkedList<String>();
		Bundle sample_bundle=this.getIntent().getExtras();
		// If the string is not a JSON array, the constructor throws before the loop, and urlPaths
		// stays empty.
		try {
			JSONArray urlPathsArray=new JSONArray(sample_bundle.getString("photoUrl"));
			for(int i=0;i<urlPathsArray.length();i++){
				// toString turns every element into text, including numbers.
				urlPaths.add(urlPathsArray.get(i).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // From here on the pager and the title read only this list.
        urlPathsBitmapDrawableList = mImageFetcher.translate_bitmap_to_drawables(urlPaths);
    }
    
    /**
     * Page count and page contents both come from urlPathsBitmapDrawableList.
     */
    class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urlPathsBitmapDrawableList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new PhotoView is made for each page shown and removed in destroyItem.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setImageDrawable(urlPathsBitmapDrawableList.get(position));
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works here because instantiateItem returns the view itself as the page key.
            return view == object;
        }

    }

}
