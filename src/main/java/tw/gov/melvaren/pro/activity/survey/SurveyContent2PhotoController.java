/*
 * Rebuilds the photo rows of a SurveyContent2Activity from its photoPaths list, one inflated row
 * per path with a thumbnail and rotate-left, rotate-right and remove buttons. startPhotoController
 * runs a task whose background step does nothing, so the rebuild happens in onPostExecute on the
 * UI thread behind a progress dialog. A rotation runs PhotoProcess in the background and then
 * reloads the thumbnail. A removal deletes the path and calls startPhotoController again, so all
 * rows are rebuilt and renumbered. One ImageFetcher, created at construction, serves every row.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.util.PhotoProcess;
import tw.gov.melvaren.pro.util.bitmapfun.ImageFetcher;

public class SurveyContent2PhotoController {
  private static final String TAG = "SurveyContent2PhotoController";    
  /**
   * The activity whose views, resources and photoPaths this controller uses; its photoPaths list
   * is changed here when a photo is removed.
   */
  SurveyContent2Activity surveyContent2Activity;
  //旋轉的名字
  private final int LeftRotation=0;
  /**
   * These codes select the action in setBtnListener's switch; as constant finals they can serve as
   * case labels.
   */
  private final int RightRotation=1;
  private final int CANCEL=2;  
  /**
   * Created in init and reused for every thumbnail load, including the reloads after a rotation.
   */
  ImageFetcher mImageFetcher=null;
  private static final String IMAGE_CACHE_DIR = "thumbs";
  
  public SurveyContent2PhotoController(SurveyContent2Activity mContent2Activity){
    this.surveyContent2Activity = mContent2Activity;
    init();
  }
//照片快取
  private void init(){
  //圖示大小由 dimen 資源取得
    int mImageThumbSize = surveyContent2Activity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
    mImageFetcher = new ImageFetcher(surveyContent2Activity, mImageThumbSize);
  }
  
  public void startPhotoController(){
    new photoAsyncTask().execute();
  }
  
  /**
   * doInBackground returns at once, so the only visible effect is a progress dialog around the
   * rebuild done in onPostExecute.
   */
  class photoAsyncTask extends AsyncTask<Void, Void, Void>{
    ProgressDialog sd = null;
    
    @Override
    protected void onPreExecute() {
      sd = ProgressDialog.show(surveyContent2Activity, "",
          surveyContent2Activity.getResources().getString(R.string.dialog_loading), true, true);
    }

    @Override
    protected void onPostExecute(Void result) {
      // The rows are rebuilt before the dialog is dismissed, so it stays up while they are
      // inflated.
      showPhotoListData();
      sd.dismiss();
    }

    @Override
    protected Void doInBackground(Void... params) {
      return null;
    }
  }

  //重新建立照片清單
  private void showPhotoListData(){
  	Log.i(TAG, "showPhotoListData()");
    final LinearLayout showPhotoListDataL = (LinearLayout) surveyContent2Activity.findViewById(R.id.ContentLayout);
    // Clearing first keeps a rebuild after a removal from duplicating the rows.
    showPhotoListDataL.removeAllViews();
    showPhotoListDataL.setDrawingCacheBackgroundColor(0x00000000);
    // A null or empty photoPaths leaves the layout with no rows.
    if(surveyContent2Activity.photoPaths != null){
      for(int i=0;i<surveyContent2Activity.photoPaths.size();i++){//抓出存照片的陣列，跑回圈到陣列尾部
        
        LayoutInflater inflater = (LayoutInflater) surveyContent2Activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //由R.Layout檔顯示，並放在動態執行的那一塊
        View inflateView = inflater.inflate(R.layout.survey_content2_photolist_datatype, null);
        
        final  ImageView photo = (ImageView) inflateView.findViewById(R.id.photo);//在photolist的layout偵測photo ID，當做一個目前照片的快捷鍵
        final  Button rotateLeftBtn = (Button) inflateView.findViewById(R.id.rotateLeftBtn);
        final  Button rotateRightBtn = (Button) inflateView.findViewById(R.id.rotateRightBtn);
        final Button photoCancelBtn = (Button) inflateView.findViewById(R.id.photoCancelBtn);
        
        // Each row's listeners capture its index i and path at build time, which is why a removal
        // rebuilds the whole list so that the later indices are correct again.
        setShowPhoto(surveyContent2Activity.photoPaths.get(i),photo);
        setBtnListener(rotateLeftBtn,i,LeftRotation,photo,surveyContent2Activity.photoPaths.get(i));
        setBtnListener(rotateRightBtn,i,RightRotation,photo,surveyContent2Activity.photoPaths.get(i));
        setBtnListener(photoCancelBtn,i,CANCEL,photo,surveyContent2Activity.photoPaths.get(i));
        showPhotoListDataL.addView(inflateView);
      }
    }
  }   
//呼叫(最早)方法：showPhotoListData()

    private void setShowPhoto(final String path,ImageView view){
    	//把圖片顯示到imageView上
        mImageFetcher.loadImage(path, view);
        //清除快取
        mImageFetcher.clearCache();
        //關閉快取
        mImageFetcher.closeCache();
        
          // Tapping the thumbnail opens SurveySamplePhotoActivity; photoUrl is set only for a
          // non-empty path, so an empty path sends an empty bundle.
          view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

              Intent intent = new Intent();
            	intent.setClass(surveyContent2Activity,SurveySamplePhotoActivity.class);
              Bundle b = new Bundle();
              if (path.length() > 0){
                b.putString("photoUrl", path);  
              }              
              //把剛剛的圖片位置資料送出去
              intent.putExtras(b);
              surveyContent2Activity.startActivity(intent);
            };
          });

    }    
	//設定照片的動作
    private void setBtnListener(final Button button,final int i,final int type,final ImageView imageview,final String path){
      // type decides the click's effect: 0 and 1 rotate the file on disk in the background and
      // reload it into the same ImageView, and 2 removes entry i.
      button.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          switch(type){
          case LeftRotation:
        	Log.i(TAG, " 按了"+i+"Left,"+path+"向左旋轉");
            new AsyncTask<Void, Void, Void>(){
              ProgressDialog sd = null;

              @Override
              protected void onPreExecute() {
                // Cancelable dialog: back can hide it, but the rotation still runs and the image
                // is reloaded.
                sd = ProgressDialog.show(surveyContent2Activity, "",
                    surveyContent2Activity.getResources().getString(R.string.dialog_loading), true, true);
              }

              @Override
              protected void onPostExecute(Void result) {
                // Runs on the UI thread after LeftOrientation returns, so the reload reads the
                // rewritten file.
                mImageFetcher.loadImage(path, imageview);
                sd.dismiss();
              }
              
              @Override
              protected Void doInBackground(Void... params) {
                PhotoProcess.LeftOrientation(surveyContent2Activity, path);
                return null;
              }              
            }.execute();
            break;
          case RightRotation:
        	Log.i(TAG, " 按了"+i+"Right"+path+"向右旋轉");
            new AsyncTask<Void, Void, Void>(){
              ProgressDialog sd = null;

              @Override
              protected void onPreExecute() {
                // Unlike the left rotation's dialog, this one is not cancelable (last argument
                // false) and stays until the rotation finishes.
                sd = ProgressDialog.show(surveyContent2Activity, "",
                    surveyContent2Activity.getResources().getString(R.string.dialog_loading), true, false);
              }

              @Override
              protected void onPostExecute(Void result) {
                mImageFetcher.loadImage(path, imageview);
                sd.dismiss();
              }
              
              @Override
              protected Void doInBackground(Void... params) {             
                PhotoProcess.RightOrientation(surveyContent2Activity, path);
                return null;
              }              
            }.execute();
            break;
          case CANCEL:
        	Log.i(TAG, " 按了"+i+"CANCEL");            
            if(surveyContent2Activity.photoPaths != null){
            	//remove 是把陣列給remove出去
              surveyContent2Activity.photoPaths.remove(i);
              startPhotoController();
            }
            break;
          default:
            break;
          }
        }
      });
    }
    



    
    /**
     * Holds one row's layout, image and three buttons. As a non-static inner class, it needs a
     * controller instance to be created.
     */
    public class SurveyContent2PhotoDataType{
      private RelativeLayout relativeLayout;
      private ImageView photo;
      private Button rotateLeftBtn;
      private Button rotateRightBtn;
      private Button cancelBtn;

      public RelativeLayout getRelativeLayout() {
        return relativeLayout;
      }

      public ImageView getPhoto() {
        return photo;
      }

      public Button getRotateLeftBtn() {
        return rotateLeftBtn;
      }

      public Button getRotateRightBtn() {
        return rotateRightBtn;
      }

      public Button getCancelBtn() {
        return cancelBtn;
      }
      
      public SurveyContent2PhotoDataType( RelativeLayout relativeLayout, ImageView photo, Button rotateLeftBtn, Button rotateRightBtn, Button cancelBtn){
        this.relativeLayout = relativeLayout;
        this.photo = photo;
        this.rotateLeftBtn = rotateLeftBtn;
        this.rotateRightBtn = rotateRightBtn;
        this.cancelBtn =cancelBtn; 
      }
    }
    
    
}
