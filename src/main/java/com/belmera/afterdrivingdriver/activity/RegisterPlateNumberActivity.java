/*
 * Collects a plate number and two photos, the driving licence and the front of the car, then sends
 * them to the server in a chain of three requests. After that it stores login data and opens the
 * completion screen. Each photo slot opens a bottom dialog that offers the camera or the gallery.
 * onActivityResult decodes the chosen image, and showPhoto writes it to a cache file whose path
 * goes into the slot picked by photographUse. Save checks the inputs and uploads the licence file.
 * Each success in onEventMainThread starts the next request, and any error re-enables Save and
 * hides the uploading overlay.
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
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.StringHelper;
import com.belmera.afterdrivingdriver.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/*
    注册界面三，上传行驶证照片，车辆正面照
 */
public class RegisterPlateNumberActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for the licence-photo upload, the first request in the chain; both event handlers
     * compare a response's tag with these three constants to tell which step it belongs to.
     */
    private final String TAG_0 = "REGISTERPLATENUMBERACTIVITY_0";

    /**
     * Tag for the car-photo upload, started only after the TAG_0 response has been parsed.
     */
    private final String TAG_1 = "REGISTERPLATENUMBERACTIVITY_1";

    /**
     * Tag for the final form post that carries the plate and both uploaded URLs.
     */
    private final String TAG_2 = "REGISTERPLATENUMBERACTIVITY_2";

    private RelativeLayout rlLeft;

    private ImageView ivLeft;

    private TextView tvLeft;

    private TextView tvTitle;

    private RelativeLayout rlRight;

    private TextView tvRight;

    //车牌号码
    private EditText etPlateNumber;

    //行驶证照片
    private ImageView ivDrivingLicence;

    //行驶证照片删除
    private ImageView ivDrivingLicenceDelete;

    //车辆正面照
    private ImageView ivCarPhotograph;

    //车辆正面照删除
    private ImageView ivCarPhotographDelete;

    //保存
    private Button btSave;

    //正在上传数据
    private LinearLayout upLoading;

    private TextView tvUpLoading;

    private final int PHOTOGRAPH = 1000;

    private final int PHOTOALBUM = 2000;

    /**
     * Rebuilt on every photo tap, so each dialog gets fresh listeners bound to the current
     * photographUse.
     */
    private PhotoSelectedDialog.Builder choosePictures;

    //相机文件路径
    private String filePath;

    //点击的控件id
    private int id;

    //操作图片用的类型，1行驶证照片，2车辆正面照
    private int photographUse = 0;

    //上一个页面传递的手机号
    private String phone;

    /**
     * Shared for the incoming extras, the gallery pick intent and the completion-screen intent;
     * initData reads phone and password before anything overwrites it.
     */
    private Intent intent;

    /**
     * Replaced by a new instance at each step so that each request carries its own tag.
     */
    private XutilsRequestService xutilsRequestService;

    private MultipartEntity multipartEntity;

    private File file;

    /**
     * Cache path of the licence photo; null means no photo is chosen, and net rejects the save in
     * that case.
     */
    private String drivingLicencePath;

    private ByteArrayOutputStream stream;

    /**
     * Raw JSON text of the most recent successful response, parsed for its "url" field.
     */
    private String strBean;

    /**
     * URL returned by the first upload, kept until the final form post.
     */
    private String drivingLicenceUrl;

    private FormBodyPart pis;

    private RequestParams requestParams;

    /**
     * Captured when Save is tapped; edits made to the field during the uploads are not sent.
     */
    private String plateNumber;

    /**
     * URL returned by the second upload, sent with the form as carPhotoUrl.
     */
    private String carPhotographUrl;

    /**
     * Cache path of the car photo; null means no photo, cleared by the delete icon.
     */
    private String carPhotographPath;

    //上一个页面传递的密码
    private String password;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_plate_number);

        // initView must run first because initData and initListener dereference the views it looks
        // up.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        rlLeft = (RelativeLayout) findViewById(R.id.layout_title_rl_left);
        ivLeft = (ImageView) findViewById(R.id.layout_title_iv_left);
        tvLeft = (TextView) findViewById(R.id.layout_title_tv_left);
        tvTitle = (TextView) findViewById(R.id.layout_title_tv_title);
        rlRight = (RelativeLayout) findViewById(R.id.layout_title_rl_right);
        tvRight = (TextView) findViewById(R.id.layout_title_tv_right);
        //车牌号码
        etPlateNumber = (EditText) findViewById(R.id.register_plate_number_et_plate_number);
        //行驶证照片
        ivDrivingLicence = (ImageView) findViewById(R.id.register_plate_number_iv_driving_licence);
        //行驶证照片删除
        ivDrivingLicenceDelete = (ImageView) findViewById(R.id.register_plate_number_iv_driving_licence_delete);
        //车辆正面照
        ivCarPhotograph = (ImageView) findViewById(R.id.register_plate_number_iv_car_photograph);
        //车辆正面照删除
        ivCarPhotographDelete = (ImageView) findViewById(R.id.register_plate_number_iv_car_photograph_delete);
        //保存
        btSave = (Button) findViewById(R.id.register_plate_number_bt_save);
        //正在上传数据
        upLoading = (LinearLayout) findViewById(R.id.layout_uploading_linearLayout);
        tvUpLoading = (TextView) findViewById(R.id.layout_uploading_tv_hint);
    }

    /**
     * getStringExtra returns null for a missing extra, and that null would later be sent as phone
     * or encoded as the password.
     */
    private void initData() {
        intent = getIntent();
        phone = intent.getStringExtra("phone");
        password = intent.getStringExtra("password");
        //返回
        rlLeft.setVisibility(View.VISIBLE);
        ivLeft.setBackgroundResource(R.mipmap.fh_left);
        tvLeft.setText("返回");
        //注册
        tvTitle.setText("注册");
        //右侧看不见，站位
        rlRight.setVisibility(View.INVISIBLE);
        //正在上传数据
        upLoading.setVisibility(View.GONE);
        // The overlay text is set once here and shown only while uploads run.
        tvUpLoading.setText("正在上传车辆信息...");
        //行驶证照片删除看不见，没有照片的时候
        ivDrivingLicenceDelete.setVisibility(View.GONE);
        //车辆正面照删除看不见，没有照片的时候
        ivCarPhotographDelete.setVisibility(View.GONE);
    }

    /**
     * Routes the back area, both photo views, both delete icons and Save to the single onClick
     * switch.
     */
    private void initListener() {
        rlLeft.setOnClickListener(this);
        ivDrivingLicence.setOnClickListener(this);
        ivDrivingLicenceDelete.setOnClickListener(this);
        ivCarPhotograph.setOnClickListener(this);
        ivCarPhotographDelete.setOnClickListener(this);
        btSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        id = v.getId();
        switch (id) {
            case R.id.register_plate_number_iv_driving_licence:
                //点击行驶证照片，添加一张照片
                photographUse = 1;
                setSourcePhoto();
                break;
            case R.id.register_plate_number_iv_driving_licence_delete:
                //点击行驶证照片右上角删除
                ivDrivingLicence.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.jsz));
                drivingLicencePath = null;
                ivDrivingLicenceDelete.setVisibility(View.GONE);
                break;
            case R.id.register_plate_number_iv_car_photograph:
                //点击车辆正面照，添加一张照片
                photographUse = 2;
                setSourcePhoto();
                break;
            case R.id.register_plate_number_iv_car_photograph_delete:
                //点击车辆正面照右上角删除
                ivCarPhotograph.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.clzm));
                carPhotographPath = null;
                ivCarPhotographDelete.setVisibility(View.GONE);
                break;
            case R.id.register_plate_number_bt_save:
                //点击保存，上传照片，然后登陆
                btSave.setClickable(false);
                net();
                break;
            case R.id.layout_title_rl_left:
                //返回
                finish();
                break;
        }
    }

    //上传图片前选择照片来源
    private void setSourcePhoto() {
        choosePictures = new PhotoSelectedDialog.Builder(this);
        // Places the chooser at the bottom of the screen, centred horizontally.
        choosePictures.getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        //选择拍照
        choosePictures.setPhotographButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Camera output goes to a timestamp-named .png in the "image" folder returned by
                // GraphicUtils.getSDCardPath.
                filePath = GraphicUtils.getSDCardPath(getApplicationContext(), "image")
                        + "/" + System.currentTimeMillis() + ".png";
                // A return of -1 counts as failure; clearing filePath makes the camera branch of
                // onActivityResult skip decoding.
                if (DeviceUtils.takePicture(RegisterPlateNumberActivity.this, null, filePath) == -1) {
                    Toast.makeText(getApplicationContext(), "拍照失败，请重启手机重试", Toast.LENGTH_SHORT).show();
                    filePath = null;
                }
            }
        });
        //选择相册
        choosePictures.setPhotoAlbumButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 120 matches the gallery case in onActivityResult.
                startActivityForResult(intent, 120);
            }
        });
        //取消
        choosePictures.setCancelButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        choosePictures.create().show();
    }

    //返回照片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so the slot keeps its current photo and path.
        if (resultCode == RESULT_OK) {
            Bitmap bitmapPhoto = null;
            switch (requestCode) {
                case 110:
                    // Camera result: decodes the image that was written to filePath.
                    if (filePath != null) {
                        //相机返回处理图片
                        bitmapPhoto = GraphicUtils.getxtsldraw(getApplicationContext(), filePath);
                    }
                    break;
                case 120:
                    //相册返回处理图片
                    Uri uri = data.getData();
                    try {
                        // Gallery result: GraphicUtils.getThumbnail is called with 480. If it
                        // throws, bitmapPhoto stays null and nothing changes.
                        bitmapPhoto = GraphicUtils.getThumbnail(getApplicationContext(), uri, 480);
                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(), "选择本地图片异常", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
            }
            //显示图片，并创建文件(缓存)为上传做准备
            showPhoto(bitmapPhoto);
        }
    }

    //显示图片，并创建文件(缓存)为上传做准备
    private void showPhoto(Bitmap bitmapPhoto) {
        // A null bitmap from a failed decode or an unmatched request code leaves both slots
        // untouched.
        if (bitmapPhoto != null) {
            stream = new ByteArrayOutputStream();
            bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            // With photographUse still 0, no case matches and the image is dropped.
            switch (photographUse) {
                case 1:
                    // Writes the bitmap to a cache file named by the current time; the new path
                    // replaces any earlier licence path.
                    drivingLicencePath = GraphicUtils.creatfile(getApplicationContext(), bitmapPhoto, String.valueOf(System.currentTimeMillis()));
                    ivDrivingLicence.setImageBitmap(bitmapPhoto);
                    ivDrivingLicenceDelete.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // Same as the licence case, but fills the car slot and its delete icon.
                    carPhotographPath = GraphicUtils.creatfile(getApplicationContext(), bitmapPhoto, String.valueOf(System.currentTimeMillis()));
                    ivCarPhotograph.setImageBitmap(bitmapPhoto);
                    ivCarPhotographDelete.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Checks in order: plate, licence photo, car photo. It stops at the first one that is missing,
     * re-enables Save and shows a toast.
     */
    private void net() {
        //判断车牌号
        plateNumber = etPlateNumber.getText().toString();
        if (!StringUtils.isEmpty(plateNumber)) {
        } else {
            btSave.setClickable(true);
            Toast.makeText(getApplicationContext(), "请输入车牌号", Toast.LENGTH_SHORT).show();
            return;
        }

        //判断行驶证照片
        if (!StringUtils.isEmpty(drivingLicencePath)) {
        } else {
            btSave.setClickable(true);
            Toast.makeText(getApplicationContext(), "请选择照片正面照", Toast.LENGTH_SHORT).show();
            return;
        }

        //判断车辆正面照
        if (!StringUtils.isEmpty(carPhotographPath)) {
        } else {
            Toast.makeText(getApplicationContext(), "请选择照片背面照", Toast.LENGTH_SHORT).show();
            btSave.setClickable(true);
            return;
        }

        // Only the first upload starts here; onEventMainThread drives the other two steps as each
        // response arrives.
        xutilsRequestService = new XutilsRequestService(mContext, TAG_0);
        multipartEntity = new MultipartEntity();

        //驾驶证图片处理
        file = new File(drivingLicencePath);
        // The cache file can vanish between selection and saving, so it is checked before the
        // overlay is shown.
        if (file.exists()) {
            upLoading.setVisibility(View.VISIBLE);
            // The part is named "file", and the sent file name is the cache name with ".png"
            // added, so cache file 123 is sent as 123.png.
            pis = new FormBodyPart("file", new FileBody(file, file.getName() + ".png", "image/png", null));
            multipartEntity.addPart(pis);
        } else {
            Toast.makeText(getApplicationContext(), "请重新选择驾驶证照片", Toast.LENGTH_SHORT).show();
            btSave.setClickable(true);
            return;
        }
        xutilsRequestService.requestPostFile("http://api.example/cloue-api/driver/common/uploadPicture.html", null, multipartEntity);
    }

    //订阅的方法
    public void onEventMainThread(CommonBeanModel bean) {
        //第一个照片，驾驶证正面照
        if (bean != null && TAG_0.equals(bean.getTag())) {
            // First upload succeeded: reads its URL, then uploads the car photo under TAG_1.
            strBean = bean.getBean();
            try {
                JSONObject object = new JSONObject(strBean);
                // getString throws JSONException if "url" is absent, and the catch below
                // re-enables Save and hides the overlay.
                drivingLicenceUrl = object.getString("url");
                //车辆正面照处理
                xutilsRequestService = new XutilsRequestService(mContext, TAG_1);
                multipartEntity = new MultipartEntity();

                file = new File(carPhotographPath);
                // The car file is checked again here; if it is missing, the chain stops before the
                // second upload.
                if (file.exists()) {
                    pis = new FormBodyPart("file", new FileBody(file, file.getName() + ".png", "image/png", null));
                    multipartEntity.addPart(pis);
                } else {
                    upLoading.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "请重新选择照片正面照", Toast.LENGTH_SHORT).show();
                    btSave.setClickable(true);
                    return;
                }
                xutilsRequestService.requestPostFile("http://api.example/cloue-api/driver/common/uploadPicture.html", null, multipartEntity);
            } catch (JSONException e) {
                e.printStackTrace();
                btSave.setClickable(true);
                upLoading.setVisibility(View.GONE);
            }
            //第二个照片，车辆正面照
        } else if (bean != null && TAG_1.equals(bean.getTag())) {
            // Second upload succeeded: reads the car URL and posts the vehicle form under TAG_2.
            strBean = bean.getBean();
            try {
                JSONObject object = new JSONObject(strBean);
                carPhotographUrl = object.getString("url");
                xutilsRequestService = new XutilsRequestService(mContext, TAG_2);

                //上传司机车辆信息
                requestParams = new RequestParams();
                // The form pairs the phone from the previous screen with both URLs and the plate
                // captured in net.
                requestParams.addBodyParameter("phone", phone);
                requestParams.addBodyParameter("drivingLicenseUrl", drivingLicenceUrl);
                requestParams.addBodyParameter("carPhotoUrl", carPhotographUrl);
                requestParams.addBodyParameter("plate", plateNumber);
                xutilsRequestService.requestPostForm("http://api.example/cloue-api/driver/driver/vehicleInfo.html", requestParams);
            } catch (JSONException e) {
                e.printStackTrace();
                btSave.setClickable(true);
                upLoading.setVisibility(View.GONE);
            }
            //注册信息完毕 登陆 跳转
        } else if (bean != null && TAG_2.equals(bean.getTag())) {
            // Final step succeeded: resets the UI, then stores the credentials and flags that the
            // login screens read.
            upLoading.setVisibility(View.GONE);
            btSave.setClickable(true);
            SPUtils.saveString(getApplicationContext(), "userId", phone);
            // The password from the extras is stored only after passing through
            // StringHelper.base64Encryption.
            SPUtils.saveString(getApplicationContext(), "password", StringHelper.base64Encryption(password));
            // Marks the account with isAudit "1" and sets isLogin to true.
            SPUtils.saveString(this, "isAudit", "1");
            SPUtils.saveBoolean(this, "isLogin", true);
            //跳转注册完成页面
            intent = new Intent(this, RegisterAccomplishActivity.class);
            // This activity is not finished, so it stays on the back stack under the completion
            // screen.
            startActivity(intent);
        }
    }

    //订阅的方法(错误信息)
    public void onEventMainThread(ErrorMsg object) {
        // Each failed step gets the same handling: Save becomes clickable again, the overlay
        // hides, and the error text is shown.
        if (object != null && TAG_0.equals(object.getTag())) {
            btSave.setClickable(true);
            upLoading.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), object.getErrorString(), Toast.LENGTH_SHORT).show();
        } else if (object != null && TAG_1.equals(object.getTag())) {
            btSave.setClickable(true);
            upLoading.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), object.getErrorString(), Toast.LENGTH_SHORT).show();
        } else if (object != null && TAG_2.equals(object.getTag())) {
            btSave.setClickable(true);
            upLoading.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), object.getErrorString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, and EventBus throws if an already
        // registered subscriber registers again, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering happens only on destroy, so responses are still delivered while the
        // activity is paused.
        EventBus.getDefault().unregister(this);
    }
}
