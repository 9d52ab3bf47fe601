/*
 * Collects a driver's real name, ID card number and front and back ID card photos, uploads them,
 * then opens RegisterPlateNumberActivity with the phone and password it was started with. Each
 * photo comes from the camera or the gallery through a bottom dialog. onActivityResult decodes a
 * bitmap, and showPhoto saves it to a file whose path goes into filePathFront or filePathReverse,
 * chosen by intPhoto. The next button validates the input and uploads the front file. EventBus
 * responses then chain the steps: front upload (TAG_0), back upload (TAG_1), then the registration
 * form (TAG_2). The loading overlay stays visible across the chain until a failure or the final
 * success.
 */
package com.belmera.afterdrivingdriver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.FormBodyPart;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.dialog.PhotoSelectedDialog;
import com.belmera.afterdrivingdriver.utils.DeviceUtils;
import com.belmera.afterdrivingdriver.utils.GraphicUtils;
import com.belmera.afterdrivingdriver.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**注册用户*/
public class RegisterUserActivity extends BaseActivity implements View.OnClickListener {

	private EditText etUserName;//真实姓名
	private EditText etIdentityCard;//身份证
	private ImageView ivIdentityCardFront;//身份证正面
	private ImageView ivIdentityCardFrontDelete;//删除身份证正面照
	private ImageView ivIdentityCardReverse;//身份证反面
	private ImageView ivIdentityCardReverseDelete;//删除身份证反面照
	private Button btNext;//下一步
	private RelativeLayout rlLeft;//顶部左侧控件RelativeLayout
	private ImageView ivLeft;//顶部左侧控件ImageView
	private TextView tvLeft;//顶部左侧控件TextView
	private RelativeLayout rlRight;//顶部右侧控件RelativeLayout
	private TextView tvRight;//顶部右侧控件TextView
	private TextView tvTitle;
	private LinearLayout llUpLoading;
	private TextView tvUpLoadingHint;
	
    private Intent intent;//意图
	/**
	 * Written on every click and read only by the switch below.
	 */
	private int id;//点击的控件ID
	private int category;
	/**
	 * The three tags mark which step of the upload chain a response belongs to: each
	 * XutilsRequestService is built with one, and both onEventMainThread overloads branch on
	 * getTag().
	 */
	private static final String TAG_0="REGISTERUSERACTIVITY_0";//上传身份证正面
	private static final String TAG_1="REGISTERUSERACTIVITY_1";//上传身份证反面
	private static final String TAG_2="REGISTERUSERACTIVITY_2";//创建用户
	private String phone;//用户手机号码
	private String password;//用户密码
	private String userName;//姓名
	private String identityCard;//身份证号码
	/**
	 * Target path of a camera capture; it is set before the camera starts and nulled if the launch
	 * fails, so onActivityResult skips decoding.
	 */
	private String filePath;//拍照相片本地地址
	/**
	 * Set by showPhoto and cleared by the delete buttons; the next button requires both photo
	 * paths to be non-empty.
	 */
	private String filePathReverse;//身份证反面相片本地地址
	private String filePathFront;//身份证正面相片本地地址
	private PhotoSelectedDialog.Builder choosePictures;//选择照片来源
	private final int REQUEST_TAKE_PICTURE=100;//拍照
	private final int REQUEST_TAKE_ALBUM=200;//本地选择
	/**
	 * 1 selects the front photo and 2 the back; showPhoto treats any value other than 1 as the
	 * back.
	 */
	private int intPhoto;//选择相片
	private ByteArrayOutputStream stream;//相片流
	private XutilsRequestService xutilsRequestService;//网络请求服务
	private MultipartEntity multipartEntity;//文件formEntity
	private File file;//文件
	private FormBodyPart pis;//formBody
	private RequestParams requestParams;//表单参数
	/**
	 * Both URLs come from upload responses and are sent in the final registration form.
	 */
	private String frontUrl;//身份证正面图
	private String reverseUrl;//身份证反面图


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_user);
		// initView must run first because initData and initListener both use the views it looks
		// up.
		initView();
		initData();
		initListener();
	}

	private void initView(){
		rlLeft=(RelativeLayout)findViewById(R.id.layout_title_rl_left);
		ivLeft=(ImageView)findViewById(R.id.layout_title_iv_left);
		tvLeft=(TextView)findViewById(R.id.layout_title_tv_left);
		tvTitle=(TextView)findViewById(R.id.layout_title_tv_title);
		rlRight=(RelativeLayout)findViewById(R.id.layout_title_rl_right);
		tvRight=(TextView)findViewById(R.id.layout_title_tv_right);
		etUserName=(EditText)findViewById(R.id.register_user_et_user_name);
		etIdentityCard=(EditText)findViewById(R.id.register_user_et_identity_card);
		ivIdentityCardFront=(ImageView)findViewById(R.id.register_user_iv_identity_card_front);
		ivIdentityCardFrontDelete=(ImageView)findViewById(R.id.register_user_iv_identity_card_front_delete);
		ivIdentityCardReverse=(ImageView)findViewById(R.id.register_user_iv_identity_card_reverse);
		ivIdentityCardReverseDelete=(ImageView)findViewById(R.id.register_user_iv_identity_card_reverse_delete);
		btNext=(Button)findViewById(R.id.register_user_bt_next);
		llUpLoading=(LinearLayout)findViewById(R.id.layout_uploading_linearLayout);
		tvUpLoadingHint=(TextView)findViewById(R.id.layout_uploading_tv_hint);
	}

	private void initData(){
		intent=getIntent();
		// Only forwarded: phone goes into the registration form, and both values go to the next
		// activity.
		phone=intent.getStringExtra("phone");
		password=intent.getStringExtra("password");
		rlLeft.setVisibility(View.VISIBLE);
		ivLeft.setBackgroundResource(R.mipmap.fh_left);
		tvLeft.setText("返回");
		tvTitle.setText("注册");
		rlRight.setVisibility(View.INVISIBLE);
		// The overlay stays hidden until the next button starts the upload chain.
		llUpLoading.setVisibility(View.GONE);
		tvUpLoadingHint.setText("上传用户基本信息...");
		// The delete icons appear only once showPhoto has set a photo.
		ivIdentityCardFrontDelete.setVisibility(View.GONE);
		ivIdentityCardReverseDelete.setVisibility(View.GONE);
	}

	private void initListener(){
		rlLeft.setOnClickListener(this);
		ivIdentityCardFront.setOnClickListener(this);
		ivIdentityCardReverse.setOnClickListener(this);
		ivIdentityCardFrontDelete.setOnClickListener(this);
		ivIdentityCardReverseDelete.setOnClickListener(this);
		btNext.setOnClickListener(this);
	}

	/**点击事件
	 * @param view*/
	@Override
	public void onClick(View view) {
		id=view.getId();
		switch(id){
			case R.id.register_user_iv_identity_card_front://身份证正面
				intPhoto=1;
				setSourcePhoto();
				break;
			case R.id.register_user_iv_identity_card_front_delete://删除身份证正面照
				// Restores the placeholder and clears the path, so the next button rejects the
				// form until a new front photo is chosen.
				ivIdentityCardFront.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.sffm));
				filePathFront=null;
				ivIdentityCardFrontDelete.setVisibility(View.GONE);
				break;
			case R.id.register_user_iv_identity_card_reverse: //身份证反面
				intPhoto=2;
				setSourcePhoto();
				break;
			case R.id.register_user_iv_identity_card_reverse_delete://删除身份证反面照
				ivIdentityCardReverse.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.sfzm));
				filePathReverse=null;
				ivIdentityCardReverseDelete.setVisibility(View.GONE);
				break;
			case R.id.register_user_bt_next: //下一步
				userName=etUserName.getText().toString();
				identityCard=etIdentityCard.getText().toString();
				// Checks run in order: name, ID number, front photo, back photo. Only the first
				// missing item is reported; for example, a filled name with an empty ID number
				// shows the ID-number toast and sends nothing.
				if(!StringUtils.isEmpty(userName)){
					if(!StringUtils.isEmpty(identityCard)){
						if(!StringUtils.isEmpty(filePathFront)){
							if(!StringUtils.isEmpty(filePathReverse)){
								// Shown before the request; only the event handlers or a missing
								// file hide it again.
								llUpLoading.setVisibility(View.VISIBLE);
								xutilsRequestService=new XutilsRequestService(mContext,TAG_0);
								multipartEntity=new MultipartEntity();
								file=new File(filePathFront);
								// The saved path may no longer point to a file; the overlay is
								// then hidden and the user is asked to pick the front photo again.
								if(file.exists()) {
									// The form part is named "file", and the uploaded file name is
									// the local name with ".png" appended.
									pis = new FormBodyPart("file",new FileBody(file,file.getName() + ".png", "image/png", null));
									multipartEntity.addPart(pis);
									// The result arrives later as a CommonBeanModel or an ErrorMsg
									// tagged TAG_0.
									xutilsRequestService.requestPostFile("http://api.example/cloue-api/driver/common/uploadPicture.html", null, multipartEntity);
								}else{
									llUpLoading.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(),"请重新选择身份证正面照", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(getApplicationContext(),"请选择身份证背面照", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getApplicationContext(),"请选择身份证正面照", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(),"请输入身份证号码", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(),"请输入真实姓名", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.layout_title_rl_left:
				finish();
				break;
		}
	}

	private void setSourcePhoto(){
		choosePictures = new PhotoSelectedDialog.Builder(this);
		// Anchors the chooser dialog to the bottom centre of the screen.
		choosePictures.getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		choosePictures.setPhotographButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A timestamped path in the "image" directory from GraphicUtils is stored so
				// onActivityResult can decode the captured file.
				filePath=GraphicUtils.getSDCardPath(getApplicationContext(),"image")+"/"+System.currentTimeMillis()+".png";
				// A return of -1 counts as failure; clearing filePath makes the camera branch of
				// onActivityResult skip decoding.
				if(DeviceUtils.takePicture(RegisterUserActivity.this,null,filePath)==-1){
					Toast.makeText(getApplicationContext(),"拍照失败，请重启手机重试", Toast.LENGTH_SHORT).show();
					filePath=null;
				}
			}
		});
		choosePictures.setPhotoAlbumButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				intent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 120 routes the gallery result to the matching case in
				// onActivityResult.
				startActivityForResult(intent, 120);
			}
		});
		choosePictures.setCancelButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		choosePictures.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so any photo already shown stays.
		if(resultCode == RESULT_OK){
			Bitmap bitmapPhoto=null;
			switch (requestCode){
				case 110:
					// The camera result is read from the stored filePath, not from the returned
					// intent.
					if(filePath!=null){
						bitmapPhoto=GraphicUtils.getxtsldraw(getApplicationContext(), filePath);
					}
					break;
				case 120:
					Uri originalUri = data.getData();
					try {
						// An IOException leaves bitmapPhoto null after the toast, so nothing
						// changes on screen.
						bitmapPhoto = GraphicUtils.getThumbnail(getApplicationContext(),originalUri, 480);
					} catch (IOException e) {
						Toast.makeText(getApplicationContext(),"选择本地图片异常", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
			// A null bitmap (unknown request code, no path or a failed read) makes showPhoto do
			// nothing.
			showPhoto(bitmapPhoto);
		}
	}

	/**显示图片
	 * @param bitmapPhoto  图片*/
	private void showPhoto(Bitmap bitmapPhoto){
		if(bitmapPhoto!=null) {
			stream = new ByteArrayOutputStream();
			bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			// intPhoto, set when the photo slot was tapped, decides whether the saved file and
			// preview go to the front or the back slot.
			if(intPhoto==1){
				// The file is named from the current time in milliseconds; its returned path is
				// what gets uploaded later.
				filePathFront=GraphicUtils.creatfile(getApplicationContext(), bitmapPhoto, String.valueOf(System.currentTimeMillis()));
				ivIdentityCardFront.setImageBitmap(bitmapPhoto);
				ivIdentityCardFrontDelete.setVisibility(View.VISIBLE);
			}else{
				filePathReverse=GraphicUtils.creatfile(getApplicationContext(), bitmapPhoto, String.valueOf(System.currentTimeMillis()));
				ivIdentityCardReverse.setImageBitmap(bitmapPhoto);
				ivIdentityCardReverseDelete.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Raw body of the latest success event, parsed as JSON per step.
	 */
	private String strBean;//返回数据
	@SuppressWarnings("unused")
	public void onEventMainThread(CommonBeanModel object) {
			 // Step one: getString throws a JSONException when "url" is missing, which the catch
			 // turns into a hidden overlay and a parse-error toast.
			 if(object!=null&&TAG_0.equals(object.getTag())){
				 strBean=object.getBean();
				 try {
					 JSONObject jsonObject=new JSONObject(strBean);
					 frontUrl=jsonObject.getString("url");
					 xutilsRequestService=new XutilsRequestService(mContext,TAG_1);
					 multipartEntity=new MultipartEntity();
					 // The back file gets the same existence check as the front file before the
					 // second upload.
					 file=new File(filePathReverse);
					 if(file.exists()) {
						 pis = new FormBodyPart("file", new FileBody(file, file.getName() + ".png", "image/png", null));
						 multipartEntity.addPart(pis);
						 xutilsRequestService.requestPostFile("http://api.example/cloue-api/driver/common/uploadPicture.html", null, multipartEntity);
					 }else{
						 llUpLoading.setVisibility(View.GONE);
						 Toast.makeText(getApplicationContext(),"请重新选择身份证背面照", Toast.LENGTH_SHORT).show();
					 }
		    	 } catch (JSONException e) {
					 e.printStackTrace();
					 llUpLoading.setVisibility(View.GONE);
					 Toast.makeText(getApplicationContext(),"数据解析错误", Toast.LENGTH_SHORT).show();
				 }
			 }else if(object!=null&&TAG_1.equals(object.getTag())){
				 strBean=object.getBean();
			 	 try {
					 JSONObject jsonObject=new JSONObject(strBean);
					 // Step two checks for "url" with has() instead of relying on the exception;
					 // both failure paths give the same toast.
					 if(jsonObject.has("url")){
						 reverseUrl=jsonObject.getString("url");
						 xutilsRequestService=new XutilsRequestService(mContext,TAG_2);
						 requestParams=new RequestParams();
						 // The form combines the typed name and ID number, the phone from the
						 // launching intent, and both uploaded image URLs.
						 requestParams.addBodyParameter("phone",phone);
						 requestParams.addBodyParameter("truename",userName);
						 requestParams.addBodyParameter("identity",identityCard);
						 requestParams.addBodyParameter("identityFrontUrl",frontUrl);
						 requestParams.addBodyParameter("identityContraryUrl",reverseUrl);
						 requestParams.addBodyParameter("src","31");
						 xutilsRequestService.requestPostForm("http://api.example/cloue-api/driver/driver/aboutDriver.html", requestParams);
					 }else{
						 llUpLoading.setVisibility(View.GONE);
						 Toast.makeText(getApplicationContext(),"数据解析错误", Toast.LENGTH_SHORT).show();
					 }
				 } catch (JSONException e) {
					 llUpLoading.setVisibility(View.GONE);
					 Toast.makeText(getApplicationContext(),"数据解析错误", Toast.LENGTH_SHORT).show();
					 e.printStackTrace();
				 }
			 }else if(object!=null&&TAG_2.equals(object.getTag())){
			 	 llUpLoading.setVisibility(View.GONE);
				 intent=new Intent(this, RegisterPlateNumberActivity.class);
				 intent.putExtra("phone",phone);
				 intent.putExtra("password",password);
				 startActivity(intent);
			 }
    }

	@SuppressWarnings("unused")
	public void onEventMainThread(ErrorMsg object) {
			// All three steps handle errors alike: hide the overlay and show the error text from
			// the response.
			if(object!=null&&TAG_0.equals(object.getTag())){
				llUpLoading.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),object.getErrorString(), Toast.LENGTH_SHORT).show();
			}else if(object!=null&&TAG_1.equals(object.getTag())){
				llUpLoading.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),object.getErrorString(), Toast.LENGTH_SHORT).show();
			}else if(object!=null&&TAG_2.equals(object.getTag())){
				llUpLoading.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),object.getErrorString(), Toast.LENGTH_SHORT).show();
			}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs on every return to the foreground, and EventBus throws if a subscriber
		// registers twice, hence the guard.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering only here means events still reach this activity while it is paused.
		EventBus.getDefault().unregister(this);
	}


}
