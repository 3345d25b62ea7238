/*
 * Shows a live camera preview in a portrait 4:3 area, takes a JPEG when the shot button is
 * pressed, and saves a rotated copy to strCaptureFileDirectory + strCaptureFileName. The captured
 * picture is then shown where the preview was. The accelerometer listener keeps writing the x, y
 * and z fields, and takePicture turns them into an orientation code just before the shutter fires.
 * The JPEG callback uses that code to pick the rotation of the saved file. bIfPreview is the
 * shared state: initCamera sets it when the preview starts, resetCamera clears it, and takePicture
 * runs only while it is true. The camera is released in onPause, and the sensor is registered in
 * onResume and unregistered in onPause.
 */
package tw.gov.melvaren.pro.template.survey;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import tw.gov.melvaren.pro.R;

@SuppressWarnings("deprecation")
public class SurveyPhotoShotTemplate  extends Activity implements SurfaceHolder.Callback{
	
	private static final String TAG = SurveyPhotoShotTemplate.class.getSimpleName();
	/**
	 * Pitch window in degrees for getOrientation. When the device's pitch falls outside it,
	 * getOrientation returns -1.
	 */
	private static final int PIVOT_UPPER = 65;
	private static final int PIVOT_LOWER = -10;

	/**
	 * Public, static and mutable, so every instance writes to whatever value it holds at capture
	 * time. The JPEG callback creates only the last directory level with mkdir.
	 */
	public static  String strCaptureFileDirectory = "/sdcard/tainanWaterSurvey/";
	
	private Camera.CameraInfo cameraInfo;

	public EditText mEditText;
	private SurfaceHolder mSurfaceHolder;
	private List<Size> mSupportedPreviewSizes;
	private Size mPreviewSize;
	private  Camera mCamera01;
	protected ImageView mImageView;
	public int cameraCurrentlyLocked;

	private int defaultCameraId;
	public int facingCameraId;
	/**
	 * True from startPreview in initCamera until stopPreview in resetCamera. It stops initCamera
	 * from restarting a running preview and stops takePicture from firing without one.
	 */
	protected boolean bIfPreview = false;
	private int numberOfCameras = 1;
	protected String strCaptureFileName = "demo.jpg";
	/**
	 * Stays -1 until the first takePicture. After that it holds getOrientation's code (-1 to 3),
	 * which the JPEG callback reads.
	 */
	private int orientation = -1;
	
	protected Button mShotBTN;
	protected Button mEnterBTN;
	protected Button mUploadBTN;
	protected Button mStoredBTN;
	protected Spinner inspectItemSpinner;
	protected Spinner inspectResultSpinner;
	
	private SurfaceView mSurfaceView = null;
	private SensorManager mSensorManager;
	/**
	 * Latest accelerometer readings, written by mSensorListener and read by getOrientation.
	 */
	private float x;
	private float y;
	private float z;
	/**
	 * Display rotation from getRotation, 0 to 3, captured at shot time and used as a multiple of
	 * 90 degrees.
	 */
	private int intScreenRotation;

	/**
	 * The shutter and raw callbacks only log. They are passed to takePicture alongside the JPEG
	 * callback.
	 */
	private ShutterCallback shutterCallback = new ShutterCallback() {
	    public void onShutter() {
	      Log.e(TAG, "ShutterCallback onShutter");
	    }  
	  };
	  
	  private PictureCallback rawCallback = new PictureCallback() {
	    public void onPictureTaken(byte[] data, Camera camera) {
	      Log.e(TAG, "PictureCallback onPictureTaken");
	    }  
	  };
	
	  
	  /**
	   * Decodes the JPEG, writes a rotated copy to disk, shows an on-screen copy, and stops the
	   * preview.
	   */
	  private PictureCallback myPictureCallback_JPG = new PictureCallback() {

		    public void onPictureTaken(byte[] arg0, Camera arg1) {
		      Log.e(TAG, "PictureCallback onPictureTaken");
		      BitmapFactory.Options options=new BitmapFactory.Options();
		      options.inSampleSize = 1;
		      options.inDither=false;
		      options.inPurgeable=true;
		      options.inInputShareable=true;
		      options.inTempStorage=new byte[32 * 1024];
		      // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the
		      // memory of each decoded bitmap.
		      options.inPreferredConfig = Bitmap.Config.RGB_565;    //optional
		      
		      //旋轉 90 度
		      Bitmap bMap =
		    		 BitmapFactory.decodeByteArray(arg0, 0, arg0.length,options);
		      Matrix matrix_do = new Matrix();
		      matrix_do.postRotate(90);
		      // The on-screen copy is always turned 90 degrees, whatever the tilt. Only bMap, the
		      // file copy, gets the tilt-based rotation below.
		      final Bitmap cameraBmp = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix_do, true);
		      
		      Log.e(TAG,"SurveyPhotoShotTemplate.this.orientation="+SurveyPhotoShotTemplate.this.orientation);
		      // Extra rotation for the saved file, chosen by orientation code: -1 or 0 gives 90, 1
		      // gives none, 2 gives 270, 3 gives 180. For example, a phone held upright (code 0)
		      // saves the decoded image turned 90 degrees.
		      if( SurveyPhotoShotTemplate.this.orientation == -1 || SurveyPhotoShotTemplate.this.orientation == 0 ){
		    	  Matrix matrix_do_0 = new Matrix();
			      matrix_do_0.postRotate(90);
			      bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix_do_0, true);
		      }else if( SurveyPhotoShotTemplate.this.orientation == 1  ){
		    	  // upside down: saved without extra rotation
		      }else if( SurveyPhotoShotTemplate.this.orientation == 2  ){
		    	  Matrix matrix_do_2 = new Matrix();
			      matrix_do_2.postRotate(270);
			      bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix_do_2, true);
		      }else if( SurveyPhotoShotTemplate.this.orientation == 3  ){
		    	  Matrix matrix_do_3 = new Matrix();
			      matrix_do_3.postRotate(180);
			      bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix_do_3, true);
		      }
		   
		      // Adds 90 degrees per display rotation step. For example, getRotation 3 adds 270 on
		      // top of the tilt rotation.
		      if (intScreenRotation != 0) {
		        Matrix matrix = new Matrix();
		        matrix.postRotate(90*intScreenRotation); 
		        bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);        
		      }
		      
		      FileOutputStream out;
		      try {
		    	  // mkdir creates a single level and its result is ignored. If the parent is
		    	  // missing, the FileOutputStream below throws and the catch below handles it.
		    	  new File(strCaptureFileDirectory).mkdir();
		 
		    	  String str=strCaptureFileDirectory + strCaptureFileName ;
		 
		    	  out = new FileOutputStream(String.format(str));
		    
		    	  Log.i(TAG,str);
		    	  bMap.compress(Bitmap.CompressFormat.JPEG,90, out);
		    	  out.close();
		    	  Log.i(TAG,"Save File!");
		    
		      } catch (Exception e) {
		    	  // A failed save is logged and shown, the enter button is hidden, and the screen
		    	  // still switches to the captured picture below.
		    	  Log.e(TAG, "myPictureCallback_JPG >> " + e.toString());
		    	  mMakeTextToast(e.toString(), true);
		    	  mEnterBTN.setVisibility(View.GONE);
		      }
		 
		      
		      // Hides the preview surface and shows the still image in the same 4:3 slot.
		      SurveyPhotoShotTemplate.this.mSurfaceView.setVisibility(View.GONE);
		      SurveyPhotoShotTemplate.this.mImageView.setVisibility(View.VISIBLE);
		      SurveyPhotoShotTemplate.this.mImageView.setImageBitmap(cameraBmp);
		      
		      // Stops the preview and clears bIfPreview, so the "reshot" press can run initCamera
		      // again.
		      resetCamera();
		    }}; 
	  
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting a window feature must happen before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.survey_photoshop_layout);

		// Fills defaultCameraId, facingCameraId and numberOfCameras before initCamera uses
		// numberOfCameras.
		getCameraInfo();
		
		if( !checkSDCard() )
			mMakeTextToast(getResources().getText(R.string.str_err_nosd).toString(), true);
				
		// The accelerometer listener is registered on this manager in onResume, not here.
		try{
			mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//EditText
		mEditText = (EditText)findViewById(R.id.mEditText);
		//photo
		mImageView = (ImageView) findViewById(R.id.mImageView);
		//preview
		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		  getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		  //層疊強制4:3的比例
		  int width = displaymetrics.widthPixels;
		  // Divides before multiplying, so the height snaps to a multiple of 4. For example, width
		  // 1080 gives 360*4 = 1440, and width 1081 also gives 1440.
		  int height = (width/3*4);		 
		  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		  mSurfaceView.setLayoutParams(params);
		  mImageView.setLayoutParams(params);
		  
		//surfaceHolder
		mSurfaceHolder = mSurfaceView.getHolder();
		// Lets surfaceCreated attach the preview once the surface actually exists.
		mSurfaceHolder.addCallback(this);
		//Setting
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
	
		
		//按鈕之間的對應
		mShotBTN = (Button) findViewById(R.id.mShotBTN);
		mEnterBTN = (Button) findViewById(R.id.mEnterBTN);
		//UPLOAD BTN
		mUploadBTN = (Button) findViewById(R.id.mUploadBTN);
		//STORED BTN
		mStoredBTN = (Button) findViewById(R.id.mStoredBTN);
		// Enter and upload stay hidden until a picture has been taken.
		mEnterBTN.setVisibility(View.GONE);
		mUploadBTN.setVisibility(View.GONE);
		
		//檢測項目與結果
		inspectItemSpinner  = (Spinner) findViewById(R.id.inspectItemSpinner);
		inspectResultSpinner  = (Spinner) findViewById(R.id.inspectResultSpinner);
		//先抓鏡頭
		initCamera();
		
		//--Event--
		//Touch(shut)BTN
		mShotBTN.setOnClickListener(new Button.OnClickListener() {  
            public void onClick(View v) {   
            	// The button's label is the state: with the "shot" label a press captures;
            	// otherwise the press restarts the preview and restores the label.
            	if( mShotBTN.getText().equals(getResources().getText(R.string.str_shot)) ){
            		if( checkSDCard() ) {
            			takePicture();
                		mShotBTN.setText(getResources().getText(R.string.str_reshot));
                		mEnterBTN.setVisibility(View.VISIBLE);
                    }else 
            			mMakeTextToast(getResources().getText(R.string.str_err_nosd).toString(), true);
            		
            	}else{
            		initCamera();
            		mShotBTN.setText(getResources().getText(R.string.str_shot));
            		mEnterBTN.setVisibility(View.GONE);
            	}
            }
        });
		
		//選單事件
		SlidingDrawer SlidingDrawer01 = 
				(SlidingDrawer) findViewById(R.id.drawer1);
		   final ImageView im = (ImageView) findViewById(R.id.myImage1);
		   // The handle icon swaps between the close and open drawables as the drawer opens and
		   // closes.
		   SlidingDrawer01.setOnDrawerOpenListener(new OnDrawerOpenListener() {
		        public void onDrawerOpened() {
		                im.setImageResource(R.drawable.close);
		        }
		   });

		   SlidingDrawer01.setOnDrawerCloseListener(new OnDrawerCloseListener() {
		        public void onDrawerClosed() {
		                im.setImageResource(R.drawable.open);
		        }
		   });
		
	}

	@TargetApi(9)
	private void getCameraInfo(){
			// If several cameras share a facing, the last one found wins. With no back camera,
			// defaultCameraId keeps its initial 0.
			numberOfCameras = Camera.getNumberOfCameras();
			cameraInfo = new Camera.CameraInfo();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) 
					defaultCameraId = i;
				else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) 
					facingCameraId = i;
			  }
			Log.i( TAG,"defaultCameraId="+defaultCameraId+",facingCameraId="+facingCameraId );
	}
	
	@TargetApi(9)
	private void initCamera() {
		if (!bIfPreview) {
			try {
					//先鎖定預設的相機
		        	cameraCurrentlyLocked = defaultCameraId;
		        	// Always opens camera id 0. When this throws, the error is logged and any
		        	// earlier mCamera01 object is reused below.
		        	mCamera01 = Camera.open(0);
					// Turns the preview 90 degrees to match the portrait layout.
					mCamera01.setDisplayOrientation(90);    
					
		        // Advances to the next id modulo the camera count. For example, with 2 cameras and
		        // default 0 the result is 1. With 0 cameras, the % 0 throws and the catch logs it.
		        cameraCurrentlyLocked = (cameraCurrentlyLocked + 1) % numberOfCameras;
	      } catch (Exception e) {
	        Log.e(TAG, "initCamera >> " + e.getMessage());
	        }
	    }
	    if (mCamera01 != null && !bIfPreview) {
	    	Log.i(TAG,"inside the camera");
	     
	      mSurfaceView.setVisibility(View.VISIBLE);
	      mImageView.setVisibility(View.GONE);
	      
	      // Asks for the supported size closest to 640x480. If the list is null, mPreviewSize
	      // keeps its previous value.
	      mSupportedPreviewSizes = mCamera01.getParameters().getSupportedPreviewSizes();
	      if (mSupportedPreviewSizes != null) {
	    	  //640，480
	        mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, 640, 480);
	      }
	      
	      Camera.Parameters parameters = mCamera01.getParameters();
	      parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
	      parameters.setPictureFormat(ImageFormat.JPEG);
	      
	      // Parameters must be applied before startPreview so the chosen size takes effect.
	      mCamera01.setParameters(parameters);
	      
	      try {
	        mCamera01.setPreviewDisplay(mSurfaceHolder);
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	      
	      mCamera01.startPreview();
	      bIfPreview = true;
	    }
	  }
	  
	  private void takePicture() {
		    if (mCamera01 != null && bIfPreview) {
		      // Rotation and tilt are sampled before the shutter, so the JPEG callback uses the
		      // pose at the moment of the press.
		      intScreenRotation = this.getWindowManager().getDefaultDisplay()
		          .getRotation();    
		      orientation = getOrientation();
		      Log.i(TAG,"orientation="+orientation);
		      Log.i(TAG,"Rotation="+intScreenRotation); 
		      mCamera01.takePicture(shutterCallback, rawCallback, myPictureCallback_JPG);
		   }
		}
	  
	/**判斷方位**/
	private int getOrientation() {
	    	// Returns -1 when the pitch is outside the window. If all three readings are 0, the
	    	// division gives NaN, every comparison fails, and the result is also -1.
	    	int tempO = -1;
	    	
	    	float accelX = x,accelY = y,accelZ = z;
	    	float totalAccelerationRoot = (float) Math.sqrt((accelX * accelX) + (accelY * accelY) + (accelZ * accelZ));
			// Pitch is the angle of gravity out of the screen plane. Lying flat (z of about 9.8)
			// gives about 90, which is over 65, so the result is -1.
			float pitchDegrees = (float) Math.asin(accelZ / totalAccelerationRoot) * (float) (180 / Math.PI);

	        // outside the pitch range the direction cannot be determined
	        if( pitchDegrees <= PIVOT_UPPER && pitchDegrees >= PIVOT_LOWER  ) {
	    	//Get the direction angle of the device in degrees
	    	
			//90是為了要校正設備原本的  y 值資料
	    	double xyTheta = Math.atan2(accelY, -accelX);
	    	// The result lies in -90 to 270, so only the negative loop below ever adjusts it.
	    	// Upright (x=0, y=9.8) gives atan2 = 90 and 90 - 90 = 0, so code 0. For x=9.8 and y=0,
	    	// atan2 = 180, so 90 - 180 = -90, normalised to 270, which lands in the else branch
	    	// and gives code 1.
	    	int orientationDegrees = 90 - Math.round((float) xyTheta * (float) (180 / Math.PI));
	    	
	        // Folds the angle into 0 to 359 before the band checks below.
	        while( orientationDegrees >= 360 ) {
	        	orientationDegrees -= 360;
	        }
	        // normalise to 0 - 359 range
	        while( orientationDegrees < 0 ) {
	        	orientationDegrees += 360;
	        }
	        Log.e(TAG,"orientation="+orientationDegrees);

	       
	        	//上
	        	if( orientationDegrees > 315 || orientationDegrees <= 45 ) tempO = 0;
	        	//左(右)
	        	else if( 45 < orientationDegrees && orientationDegrees <= 135 ) tempO = 3;
	        	//右(左)
	        	else if( 135 < orientationDegrees && orientationDegrees < 225 ) tempO = 2;
	        	//下
	        	else  tempO = 1;
	        }

	        return tempO;
	    }
	  
	  /**
	   * Only stops the preview; the camera stays open until onPause releases it.
	   */
	  private void resetCamera() {
		    if (mCamera01 != null && bIfPreview) {
		      mCamera01.stopPreview();
		      Log.e(TAG,"stopPreview");
		      bIfPreview = false;
		    }
		  }
	  
	/* Set an optimal preview size*/
	
	private Size getOptimalPreviewSize(List<Size> spvSizes, int pvWidth, int pvHeight) {
		// First pass: keep only sizes whose width/height is within 0.1 of the ideal 640/480 =
		// 1.333, and pick the one whose height is closest to 480. For example, from 720x480 (ratio
		// 1.5, skipped), 800x600 (off by 120) and 640x480 (off by 0), it picks 640x480.
		final double ASPECT_TOLERANCE = 0.1;//允許的誤差值
		final double ASPECT__IDEAL = (double) pvWidth / pvHeight; //預期比例
		if (spvSizes == null) return null;
	    Camera.Size size = null;
	    double  minimalDelta = Double.MAX_VALUE;
	    double  hopeHeight = pvHeight;
	    
	    // 先尋找最小誤差是最佳的選擇
	    for (Camera.Size rSize : spvSizes) {
	    	double camRatio = (double) rSize.width/rSize.height;
	    	
	    	if (Math.abs(camRatio-ASPECT__IDEAL)>ASPECT_TOLERANCE) continue;
	    	// The strict < keeps the first of several sizes that are equally close.
	    	if (Math.abs(rSize.height-hopeHeight)<minimalDelta) {
		       size=rSize;
		       minimalDelta = Math.abs(rSize.height-hopeHeight);
	      }
	   }

	   // If no size matched the ratio, a second pass picks the closest height regardless of ratio.
	   // A null list returns null.
	   if (size == null) {
	      minimalDelta = Double.MAX_VALUE;

	      for (Camera.Size rSize : spvSizes) {		       
	    	  	if (Math.abs((double) rSize.height - hopeHeight) < minimalDelta) {
			  size = rSize;
			  minimalDelta = Math.abs((double) rSize.height - hopeHeight);
		       }
		    }

		  } 
  
	   return size;
		}
	  	
	  	private void delFile( String str ){ 
			try { 
			     File file = new File( str ); 
			     // A missing file is skipped silently, and the result of delete is not checked.
			     if ( file.exists() ) 
			    	 file.delete();
			    
			}catch ( Exception e ){
				Log.e(TAG, e.toString());
				e.printStackTrace(); 
			} 
		}
	  	
		public void mMakeTextToast(String str,boolean isLong){
			if(isLong==true){
				Toast.makeText(this, str, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			}
		}
		
		private boolean checkSDCard(){
			 String status=Environment.getExternalStorageState();
			   // Returns true only for MEDIA_MOUNTED. A read-only or removed card gives false.
			   if(status.equals(Environment.MEDIA_MOUNTED)){
			    return true;
			   }
			   return false;
		} 
		
	@Override
	public void surfaceCreated(SurfaceHolder holder) { 
		// Covers the case where initCamera opened the camera before the surface existed.
		try {
			if (mCamera01 != null)
				mCamera01.setPreviewDisplay(holder);	
			} catch (Exception e) {
				Log.e(TAG, "IOException caused by setPreviewDisplay()", e);
			}
		
		Log.e(TAG,"surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.e(TAG,"surfaceChanged");
	}
	
	public void exitActivity(int nType) {

		// 0 exits the VM, 1 kills this process, 2 finishes only this activity, and any other value
		// does nothing. Each case falls back to finish() if its call throws.
		switch (nType) {
		case 0:// 0: 正常離開
			try {
				System.exit(0);
			} catch (Exception e) {
				finish();
			}
			break;
		case 1:// 1: 結束整個 process
			try {
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Exception e) {
				finish();
			}
			break;
		case 2:// 2: 只關閉當前activity
			try {
				finish();// 結束當前 activity
			} catch (Exception e) {
				finish();
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try
		{
			Log.e(TAG,"Surface Destroyed");
		}catch(Exception e){
			Log.e(TAG,"surfaceDestroyed>>" + e.toString());
		}
	}
	
	protected void onPause() {
		Log.e(TAG,"onPause()");
		try
		{
			// Stops the preview before release. Releasing frees the camera for other apps, and
			// initCamera opens it again when needed.
			resetCamera();

			if(mCamera01 != null)	
				mCamera01.release();
			mCamera01 = null;
		}catch(Exception e){
			Log.e(TAG,"onPause>>" + e.toString());
		}
		// Pairs with the registration in onResume, so no readings arrive while paused.
		mSensorManager.unregisterListener(mSensorListener);
		
		super.onPause();
	}
	
	protected void onResume(){
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		// onPause released the camera; the preview comes back unless a shot is on show.
		if( mShotBTN.getText().equals(getResources().getText(R.string.str_shot)) ) initCamera();
		super.onResume();
	}
	
	/**
	 * Writes the three axes under one lock, so each update replaces them as a group.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// 避免所有的操作都在进行，而在进行某些操作的中间有多个事件被触发了
			synchronized (mSensorManager) {

				if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
					return;

				// DATA_X, DATA_Y and DATA_Z index the values array as 0, 1 and 2.
				x = event.values[SensorManager.DATA_X];
				y = event.values[SensorManager.DATA_Y];
				z = event.values[SensorManager.DATA_Z];
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	
}
