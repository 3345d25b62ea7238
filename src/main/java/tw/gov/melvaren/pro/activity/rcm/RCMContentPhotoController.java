/*
 * Builds a list of photo rows from a list of file paths and lets the user rotate, remove or
 * reorder them. The constructor stores the list by reference and sets up a thumbnail ImageFetcher.
 * startPhotoController then runs a task that, on the UI thread, clears ivContentLayout and
 * inflates one row per path with a thumbnail and five buttons. Each button listener captures its
 * row index and path when the row is built. So every remove or reorder edits the shared list in
 * place and rebuilds all rows to keep those indices current.
 */
package tw.gov.melvaren.pro.activity.rcm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.survey.SurveySamplePhotoActivity;
import tw.gov.melvaren.pro.util.PhotoProcess;
import tw.gov.melvaren.pro.util.bitmapfun.ImageFetcher;

public class RCMContentPhotoController {

	Activity ivActivity;
	/**
	 * This is the same list object the caller passed in, so remove, up and down edit it in place
	 * and the caller sees the new order.
	 */
	private ArrayList<String> ivPhotoAL;
	private final int LeftRotation = 0;
	private final int RightRotation = 1;
	private final int CANCEL = 2;
	private final int UP = 3;
	private final int DOWN = 4;
	private static final String TAG = RCMContentPhotoController.class.getSimpleName();

	private static final String IMAGE_CACHE_DIR = "thumbs";
	ImageFetcher mImageFetcher = null;

	public RCMContentPhotoController(Activity activity, ArrayList<String> photoAL) {
		super();
		this.ivActivity = activity;
		setPhotoArrayList( photoAL );
		init();
	}

	public void setPhotoArrayList(ArrayList<String> photoAL) {
		this.ivPhotoAL = photoAL;
	}

	private void init() {
		int mImageThumbSize = ivActivity.getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		mImageFetcher = new ImageFetcher(ivActivity, mImageThumbSize);
	}

	public void startPhotoController() {
		new photoAsyncTask().execute();
	}

	/**
	 * Does no background work; it only wraps the rebuild in onPostExecute with a loading dialog,
	 * which is dismissed after the rows are built.
	 */
	class photoAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog sd = null;

		@Override
		protected void onPreExecute() {
			sd = ProgressDialog.show(ivActivity, "", ivActivity.getResources()
					.getString(R.string.dialog_loading), true, true);
		}

		@Override
		protected void onPostExecute(Void result) {
			showPhotoListData();
			sd.dismiss();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}
	};

	private void showPhotoListData() {
		Log.i(TAG, "showPhotoListData()");
		LinearLayout ivappendLayoutContent = (LinearLayout) ivActivity
				.findViewById(R.id.ivContentLayout);
		Log.i(TAG, "ivPhotoAL.size()=" + (ivPhotoAL == null ? 0 : ivPhotoAL.size()));
		// Clears old rows first, so each rebuild shows the list exactly once; a null list leaves
		// the layout empty.
		ivappendLayoutContent.removeAllViews();
		ivappendLayoutContent.setDrawingCacheBackgroundColor(0);
		if (ivPhotoAL != null) {
			for (int idx = 0; idx < ivPhotoAL.size(); idx++) {
				View allLayout = ((LayoutInflater) ivActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.pp_content_photolist_datatype, null);
				ImageView ivPhoto = (ImageView) allLayout
						.findViewById(R.id.photo);
				setShowPhoto(ivPhotoAL.get(idx), ivPhoto );

				// ////////左旋轉 按鍵////////////////////
				Button btnRotateLeft = (Button) allLayout
						.findViewById(R.id.rotateLeftBtn);
				setBtnListener(btnRotateLeft, idx, LeftRotation, ivPhoto, ivPhotoAL.get(idx));
				// ////////右旋轉 按鍵////////////////////
				Button btnRotateRight = (Button) allLayout
						.findViewById(R.id.rotateRightBtn);
				setBtnListener(btnRotateRight, idx, RightRotation, ivPhoto, ivPhotoAL.get(idx));

				Button btnPhotoCancel = (Button) allLayout
						.findViewById(R.id.photoCancelBtn);
				setBtnListener(btnPhotoCancel, idx, CANCEL, ivPhoto, ivPhotoAL.get(idx));

				// ////////向上移動 按鍵////////////////////
				Button btnUp = (Button) allLayout.findViewById(R.id.upBtn);
				setBtnListener(btnUp, idx, UP, ivPhoto, ivPhotoAL.get(idx));

				// ////////向下移動 按鍵////////////////////
				Button btnDown = (Button) allLayout.findViewById(R.id.downBtn);
				setBtnListener(btnDown, idx, DOWN, ivPhoto, ivPhotoAL.get(idx));

				ivappendLayoutContent.addView(allLayout);
			}
		}
	}

	/**
	 * Starts the thumbnail load, then calls clearCache and closeCache on the fetcher, and sets a
	 * tap handler that opens SurveySamplePhotoActivity.
	 */
	private void setShowPhoto(final String path, ImageView ivPhoto) {
		mImageFetcher.loadImage(path, ivPhoto);
		mImageFetcher.clearCache();
		mImageFetcher.closeCache(); 

		ivPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(ivActivity, SurveySamplePhotoActivity.class);
				Bundle b = new Bundle();
				// An empty path sends the intent with an empty bundle that has no photoUrl key.
				if (path.length() > 0) {
					b.putString("photoUrl", path);
				}
				it.putExtras(b);
				RCMContentPhotoController.this.ivActivity
						.startActivity(it);
			}
		});
	}

	private void setBtnListener(Button button, final int idx, final int type,
			final ImageView ivPhoto, final String path) {

		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				switch (type) {
				case LeftRotation:
					Log.i(TAG, " 按了" + idx + "Left," + path + "向左旋轉");
					// The PhotoProcess call runs off the UI thread; the thumbnail is reloaded from
					// the same path only after it returns.
					new AsyncTask<Void, Void, Void>() {
						ProgressDialog sd = null;

						@Override
						protected void onPreExecute() {
							sd = ProgressDialog
									.show(ivActivity, "",
											ivActivity.getResources()
													.getString(
															R.string.dialog_loading),
											true, true);
						}

						@Override
						protected void onPostExecute(Void result) {
							mImageFetcher.loadImage(path, ivPhoto);
							sd.dismiss();
						}

						@Override
						protected Void doInBackground(Void... arg0) {
							PhotoProcess.LeftOrientation_onlyJpg(
									RCMContentPhotoController.this.ivActivity,
									path);
							return null;
						}
					}.execute();

					break;
				case RightRotation:
					Log.i(TAG, " 按了" + idx + "Right" + path + "向右旋轉");
					new AsyncTask<Void, Void, Void>() {
						ProgressDialog sd = null;

						@Override
						protected void onPreExecute() {
							// Unlike the left-rotation dialog, this one is shown with cancelable
							// set to false, so the user cannot dismiss it.
							sd = ProgressDialog
									.show(ivActivity, "",
											ivActivity.getResources()
													.getString(
															R.string.dialog_loading),
											true, false);
						}

						@Override
						protected void onPostExecute(Void result) {
							mImageFetcher.loadImage(path, ivPhoto);
							sd.dismiss();
						}

						@Override
						protected Void doInBackground(Void... arg0) {
							PhotoProcess.RightOrientation_onlyJpg(
									RCMContentPhotoController.this.ivActivity,
									path);
							return null;
						}
					}.execute();

					break;
				case CANCEL:
					Log.i(TAG, " 按了" + idx + "CANCEL");
					// Removal shifts later entries down by one, e.g. removing idx 1 from [a, b, c]
					// gives [a, c]; the rebuild then gives every row a fresh index.
					if (ivPhotoAL != null) {
						ivPhotoAL.remove(idx);
						startPhotoController();
					}
					break;
				case UP:
					Log.i(TAG, " 按了" + idx + "UP");
					// Swaps with the entry above, e.g. idx 1 in [a, b, c] gives [b, a, c]; the
					// first row is left as it is.
					if (ivPhotoAL != null && idx != 0) {
						String str = ivPhotoAL.get(idx);
						ivPhotoAL.set(idx, ivPhotoAL.get(idx - 1));
						ivPhotoAL.set(idx - 1, str);
						startPhotoController();
					}
					break;
				case DOWN:
					Log.i(TAG, " 按了" + idx + "DOWN");
					// Swaps with the entry below, e.g. idx 1 in [a, b, c] gives [a, c, b]; the
					// last row (idx 2 here) is left as it is.
					if (ivPhotoAL != null && idx != (ivPhotoAL.size() - 1)) {
						String str = ivPhotoAL.get(idx);
						ivPhotoAL.set(idx, ivPhotoAL.get(idx + 1));
						ivPhotoAL.set(idx + 1, str);
						startPhotoController();
					}
					break;
				default:
					break;
				}
			}
		});
	}
}
