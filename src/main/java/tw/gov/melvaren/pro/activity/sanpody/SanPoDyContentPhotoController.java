/*
 * Shows a list of photo rows inside R.id.ivContentLayout, built from a list of file paths. Each
 * row has a thumbnail, a remark field and buttons to rotate left or right, remove, move up, move
 * down and upload. Removing or reordering edits the list and calls startPhotoController again,
 * which rebuilds every row. An upload base64-encodes the image and sends it with the remark, the
 * manager ID from shared preferences and the current location. The data goes as a form POST to the
 * web service's uploadSMISImage endpoint on a separate thread, and the server's reply is shown as
 * a toast.
 */
package tw.gov.melvaren.pro.activity.sanpody;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.survey.SurveySamplePhotoActivity;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.datatype.SanPoDyLocation;
import tw.gov.melvaren.pro.util.PhotoProcess;
import tw.gov.melvaren.pro.util.bitmapfun.ImageFetcher;

public class SanPoDyContentPhotoController {

	private final static String TAG = SanPoDyContentPhotoController.class
			.getSimpleName();
	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * Held by reference, so removing and reordering rows change the caller's list in place; a
	 * row's position is its index in this list.
	 */
	private ArrayList<String> ivPhotoAL;

	private InputStream inputStream;
	// 向左旋轉
	private final int LeftRotation = 0;

	// 向右旋轉
	private final int RightRotation = 1;

	// 取消
	private final int CANCEL = 2;
	// 上升
	private final int UP = 3;
	// 下降
	private final int DOWN = 4;
	// 上傳
	private final int Upload = 5;

	Activity ivActivity;
	ImageFetcher mImageFetcher = null;
	/**
	 * ImagPath and ImageRemark hold the path and remark of the last clicked button's row; the
	 * no-argument getDataNEXT uploads these.
	 */
	private String ImagPath = "";
	/**
	 * Reloaded from the "MANAGER_ID" shared preference each time the rows are drawn, and sent as
	 * the MANAGER_ID form field.
	 */
	private String projectID = "";
	private String ImageRemark = "";

	/**
	 * Stores the list and creates the image fetcher; no rows appear until startPhotoController is
	 * called.
	 */
	public SanPoDyContentPhotoController(Activity activity,
			ArrayList<String> photoPathAL, String raw_id) {
		this.ivActivity = activity;
		setprojectID(raw_id);
		setPhotoArrayList(photoPathAL);
		init();
	}

	public void setPhotoArrayList(ArrayList<String> ivPhotoAL) {
		this.ivPhotoAL = ivPhotoAL;
	}

	private void init() {
		// The thumbnail size comes from a dimension resource in pixels and sets the size
		// ImageFetcher loads images at.
		int mImageThumbSize = ivActivity.getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);

		mImageFetcher = new ImageFetcher(ivActivity, mImageThumbSize);
	}

	/**
	 * Each call runs a new task; the rows are redrawn in onPostExecute, on the UI thread, behind a
	 * loading dialog.
	 */
	public void startPhotoController() {
		new photoAsyncTask().execute();
	}

	/**
	 * doInBackground does no work; the task only shows the dialog and then redraws on the main
	 * thread.
	 */
	class photoAsyncTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ivActivity, "", ivActivity
					.getResources().getString(R.string.dialog_loading), true,
					true);
		}

		@Override
		protected void onPostExecute(Void result) {
			showPhotoListData();
			progressDialog.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	/**
	 * Clears the container before adding rows, so repeated calls replace the rows instead of
	 * adding more. Each row's buttons capture the index i, which is why every change to the list
	 * is followed by a full redraw to bring the indexes up to date.
	 */
	private void showPhotoListData() {
		projectID = SharedPreferencesModal.getSharedPreferences(ivActivity,
				"MANAGER_ID");
		Log.i(TAG, "showPhotoListData()");
		LinearLayout content = (LinearLayout) ivActivity
				.findViewById(R.id.ivContentLayout);
		Log.i(TAG, "ivPhotoAL.size()=" + ivPhotoAL.size());
		content.removeAllViews();
		content.setDrawingCacheBackgroundColor(0);
		if (ivPhotoAL != null) {
			for (int i = 0; i < ivPhotoAL.size(); i++) {
				LayoutInflater inflater = (LayoutInflater) ivActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(
						R.layout.sanpody_content_photolist_datatype, null);
				ImageView photo = (ImageView) view.findViewById(R.id.photo);
				EditText remark = (EditText) view
						.findViewById(R.id.photomarker);
				setShowPhoto(ivPhotoAL.get(i), photo);
				setBtnListener((Button) view.findViewById(R.id.rotateLeftBtn),
						i, LeftRotation, photo, remark, ivPhotoAL.get(i));
				setBtnListener((Button) view.findViewById(R.id.rotateRightBtn),
						i, RightRotation, photo, remark, ivPhotoAL.get(i));
				setBtnListener((Button) view.findViewById(R.id.photoCancelBtn),
						i, CANCEL, photo, remark, ivPhotoAL.get(i));
				setBtnListener((Button) view.findViewById(R.id.upBtn), i, UP,
						photo, remark, ivPhotoAL.get(i));
				setBtnListener((Button) view.findViewById(R.id.downBtn), i,
						DOWN, photo, remark, ivPhotoAL.get(i));
				setBtnListener((Button) view.findViewById(R.id.btnUpload), i,
						Upload, photo, remark, ivPhotoAL.get(i));

				content.addView(view);
			}
		}
	}

	/**
	 * Loads the thumbnail, then clears and closes the fetcher's cache. Tapping the image opens
	 * SurveySamplePhotoActivity, passing the path as "photoUrl" only when the path is non-empty.
	 */
	private void setShowPhoto(final String path, ImageView photo) {
		mImageFetcher.loadImage(path, photo);
		// Clear the cache
		mImageFetcher.clearCache();
		mImageFetcher.closeCache();
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ivActivity, SurveySamplePhotoActivity.class);
				Bundle bundle = new Bundle();
				if (path.length() > 0) {
					bundle.putString("photoUrl", path);
				}
				intent.putExtras(bundle);
				ivActivity.startActivity(intent);
			}
		});
	}

	/**
	 * The remark is read from the EditText at click time, so text typed before pressing upload is
	 * what gets sent; type chooses the branch.
	 */
	private void setBtnListener(Button btn, final int position, final int type,
			final ImageView imageview, final EditText photomarker,
			final String path) {
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageRemark = String.valueOf(photomarker.getText());
				ImagPath = path;
				final String remark = ImageRemark;
				switch (type) {
				case Upload: {

					// The dialog is not cancellable. getDataNEXT only starts its own request
					// thread, so the dialog closes as soon as that thread has started, and the
					// server reply arrives later as a toast.
					AsyncTask<Void, Void, Void> uploadTask = new AsyncTask<Void, Void, Void>() {
						ProgressDialog progressDialog = null;

						@Override
						protected void onPreExecute() {
							progressDialog = ProgressDialog.show(ivActivity,
									"", ivActivity.getResources().getString(
											R.string.dialog_loading), true,
									false);
						}

						@Override
						protected Void doInBackground(Void... params) {
							getDataNEXT(path, remark);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							progressDialog.dismiss();
						}
					};
					uploadTask.execute();
					break;
				}
				// Removes the entry at this row's index and redraws, so each later row moves up
				// one place.
				case CANCEL: {
					Log.i(TAG, " 按了" + position + "CANCEL");
					if (ivPhotoAL != null) {
						ivPhotoAL.remove(position);
						startPhotoController();
					}
					break;
				}
				case LeftRotation: {
					Log.i(TAG, " 按了" + position + "Left," + path + "向左旋轉");
					// PhotoProcess rotates the file on the worker thread, then onPostExecute
					// reloads the thumbnail from the same path. This dialog can be cancelled; the
					// right-rotation one cannot.
					AsyncTask<Void, Void, Void> rotateTask = new AsyncTask<Void, Void, Void>() {
						ProgressDialog progressDialog = null;

						@Override
						protected void onPreExecute() {
							progressDialog = ProgressDialog.show(ivActivity,
									"", ivActivity.getResources().getString(
											R.string.dialog_loading), true,
									true);
						}

						@Override
						protected Void doInBackground(Void... params) {
							PhotoProcess.LeftOrientation(ivActivity, path);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mImageFetcher.loadImage(path, imageview);
							progressDialog.dismiss();

						}
					};
					rotateTask.execute();
					break;
				}
				case RightRotation: {
					Log.i(TAG, " 按了" + position + "Right" + path + "向右旋轉");
					AsyncTask<Void, Void, Void> rotateTask = new AsyncTask<Void, Void, Void>() {
						ProgressDialog progressDialog = null;

						@Override
						protected void onPreExecute() {
							progressDialog = ProgressDialog.show(ivActivity,
									"",
									ivActivity.getResources().getString(
											R.string.dialog_loading), true,
									false);
						}

						@Override
						protected Void doInBackground(Void... params) {
							PhotoProcess.RightOrientation(ivActivity, path);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mImageFetcher.loadImage(path, imageview);
							progressDialog.dismiss();

						}
					};
					rotateTask.execute();
					break;
				}
				case UP: {

					Log.i(TAG, " 按了" + position + "UP");
					// Swaps this entry with the one before it and does nothing on the first row.
					// For example, [a, b, c] with UP on index 2 becomes [a, c, b].
					if (ivPhotoAL != null && position != 0) {
						String temp = ivPhotoAL.get(position);
						ivPhotoAL.set(position, ivPhotoAL.get(position - 1));
						ivPhotoAL.set(position - 1, temp);

						startPhotoController();
					}
					break;
				}
				case DOWN: {
					Log.i(TAG, " 按了" + position + "DOWN");

					// Swaps this entry with the one after it and does nothing on the last row.
					if (ivPhotoAL != null
							&& position != ivPhotoAL.size() - 1) {
						String temp = ivPhotoAL.get(position);
						ivPhotoAL.set(position, ivPhotoAL.get(position + 1));
						ivPhotoAL.set(position + 1, temp);

						startPhotoController();
					}
					break;
				}
				}
			}
		});
	}

	/**
	 * Starts LoadingDataAsyncTaskNEXT, which uploads the stored path and remark in the background.
	 */
	private void showSelectDataNEXT() {
		LoadingDataAsyncTaskNEXT asyncTask = new LoadingDataAsyncTaskNEXT();
		asyncTask.execute();
	}

	public void getDataNEXT() {
		getDataNEXT(ImagPath, ImageRemark);
	}

	/**
	 * Base64 encoding and building the form fields happen on the calling thread; X is the current
	 * longitude and Y the latitude, read at call time. The POST then runs on a new thread, so this
	 * method returns before any reply.
	 */
	private void getDataNEXT(String imagPath, String imageRemark) {
		String image = PhotoProcess.getEncoded64ImageStringFromBitmap(imagPath);
		// Construct data
		final ArrayList nameValuePairs = new ArrayList();

		nameValuePairs.add(new BasicNameValuePair("MANAGER_ID", projectID));
		nameValuePairs.add(new BasicNameValuePair("ImageFile", image));
		nameValuePairs.add(new BasicNameValuePair("ImageRemark", imageRemark));
		nameValuePairs.add(new BasicNameValuePair("X", String
				.valueOf(SanPoDyLocation.CURRENT_LOCATION.longitide)));
		nameValuePairs.add(new BasicNameValuePair("Y", String
				.valueOf(SanPoDyLocation.CURRENT_LOCATION.latitude)));
		Thread uploadThread = new Thread() {
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpPost request = new HttpPost(ivActivity.getResources()
							.getString(R.string.SanPoDyWSURL)
							+ "/uploadSMISImage");
					request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8"));
					HttpResponse response = httpClient.execute(request);
					final String responseString = convertResponseToString(response);
					// Toasts the raw reply text on the UI thread, then reads status, message and
					// MANAGER_ID from its "contain" object; a parse error is caught and ignored.
					ivActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Toast.makeText(
										ivActivity.getApplicationContext(),
										String.valueOf(responseString),
										Toast.LENGTH_LONG).show();
								if (responseString != null
										&& responseString.length() > 0) {
									JSONObject responseObject = new JSONObject(
											responseString);
									JSONObject contain = responseObject
											.getJSONObject("contain");
									int status = contain.getInt("status");
									String message = contain
											.getString("message");
									String manager_id = contain
											.getString("MANAGER_ID");
								}
							} catch (Exception e) {

							}
						}
					});
				} catch (final Exception e) {
					// Any failure while encoding, sending or reading is reported on the UI thread
					// as a toast with the exception message.
					ivActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ivActivity.getApplicationContext(),
									"ERROR " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
				} finally {
					// Runs after both success and failure, releasing the connection manager of
					// this request's client.
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		uploadThread.start();
	}

	/**
	 * Reads the body line by line as UTF-8 and joins the lines without line breaks; that joined
	 * text from the first loop is the value returned. For example, a body of {"a":1} plus a
	 * newline returns {"a":1}.
	 */
	public String convertResponseToString(HttpResponse response)
			throws IllegalStateException, IOException {

		String res = "";
		StringBuffer buffer = new StringBuffer();
		InputStream inputStream = response.
				getEntity().
				getContent();
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream, "UTF-8"));
		try {
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
		} catch (IOException e) {
			// On a read failure the reader is closed and the exception is rethrown, so the
			// caller's catch shows it as a toast.
			reader.close();
			throw e;
		}
		int contentLength = (int) response.getEntity().getContentLength(); // getting
																			// content
																			// length…..
		ivActivity.runOnUiThread(new Runnable() {
			public void run() {
			}
		});

		if (contentLength <= 0) {
			reader.close();
		} else {
			byte[] data = new byte[contentLength];
			int bytesRead = 0;
			try {
				while (bytesRead != -1) {
					bytesRead = inputStream.read(data);
					if (-1 != bytesRead) {
						buffer.append(new String(data, 0, bytesRead));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			res = buffer.toString(); // converting stringbuffer to string…..

			ivActivity.runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		}
		return sb.toString();
	}

	public void setprojectID(String raw_id) {

	}

	/**
	 * Runs the no-argument getDataNEXT off the UI thread, so it uploads the path and remark saved
	 * by the last button click.
	 */
	class LoadingDataAsyncTaskNEXT extends AsyncTask<String, Integer, Integer> {

		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {

			getDataNEXT();
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
		}

	}

}
