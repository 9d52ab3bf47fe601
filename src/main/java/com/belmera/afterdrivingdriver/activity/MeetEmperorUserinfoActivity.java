/*
 * Collects the name, sex, age band and service type of a test-ride or test-drive customer, then
 * confirms boarding for the order passed in the "id" extra. Choosing test ride (type 1) posts the
 * confirmation form at once. Choosing test drive (type 2) needs a licence photo from the camera or
 * the album: it is uploaded first, and the returned URL is added to a second form post. Network
 * replies come back as EventBus events on the main thread and are matched by the tag given to each
 * XutilsRequestService. The save button stays disabled while a request is pending and is
 * re-enabled on any validation failure or error. On success the order is marked through
 * MyApplication and the order detail screen opens.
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.google.gson.JsonObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.FormBodyPart;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.application.MyApplication;
import com.belmera.afterdrivingdriver.dialog.PhotoSelectedDialog;
import com.belmera.afterdrivingdriver.model.LoadingImageItem;
import com.belmera.afterdrivingdriver.utils.DeviceUtils;
import com.belmera.afterdrivingdriver.utils.GraphicUtils;
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 迎驾--用户信息页面
 */
public class MeetEmperorUserinfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for the licence picture upload; its reply triggers the test-drive confirmation.
     */
    private static String TAG_0 = "MEETEMPERORUSERINFOACTIVITY_0";
    /**
     * Tag for the test-ride confirmation, which needs no picture.
     */
    private static String TAG_1 = "MEETEMPERORUSERINFOACTIVITY_1";
    /**
     * Tag for the test-drive confirmation sent after the upload returns a URL.
     */
    private static String TAG_2 = "MEETEMPERORUSERINFOACTIVITY_2";

    private XutilsRequestService xutilsRequestService;
    private RequestParams requestParams;

    private Intent intent;

    private JsonObject jsonObject;


    private RelativeLayout rlLeft;
    private ImageView ivLeft;
    private TextView tvLeft;
    private TextView tvTitle;
    private RelativeLayout rlRight;
    private TextView tvRight;

    private EditText etUserName;
    private TextView tvUserSex;
    private TextView tvUserAge;
    private TextView tvTypeService;
    private RelativeLayout rlServiceType;

    private ImageView ivDrivingLicence;
    private ImageView ivRemoveDrivingLicence;

    private Button btSave;

    private LinearLayout llUpLoading;
    private TextView tvUpLoading;

    private MaterialDialog materialDialog;
    private String[] sexType;
    private String[] ageType;
    private String[] serviceType;

    /**
     * Zero means "not chosen yet", which the save checks rely on. A selection stores its list
     * index plus one, so picking "女" (index 1) stores 2 and "65-70" (index 9) stores 10.
     */
    private int sexTypeInt = 0;
    private int ageTypeInt = 0;
    private int serviceTypeInt = 0;//1 试乘  2 试驾

    private int id;

    private String userName;
    private String userId;

    /**
     * Built from filePath at save time so the file's existence can be checked before uploading.
     */
    private File file;

    /**
     * Local path of the processed licence picture. showPhoto sets it, the remove icon clears it,
     * and the test-drive save requires it.
     */
    private String filePath;
    // 拍照相片本地地址
    private String cameraPath;

    private PhotoSelectedDialog.Builder choosePictures;

    private ByteArrayOutputStream stream;

    private MultipartEntity multipartEntity;

    private FormBodyPart pis;

    /**
     * Order id from the launching intent. It is sent as the "id" form field and handed on to the
     * order detail screen after success.
     */
    private String orderdetailId;

    private BDLocation mLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_emperor_userinfo);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        rlLeft = (RelativeLayout) this.findViewById(R.id.layout_title_rl_left);
        ivLeft = (ImageView) this.findViewById(R.id.layout_title_iv_left);
        tvLeft = (TextView) this.findViewById(R.id.layout_title_tv_left);
        tvTitle = (TextView) this.findViewById(R.id.layout_title_tv_title);
        rlRight = (RelativeLayout) this.findViewById(R.id.layout_title_rl_right);
        tvRight = (TextView) this.findViewById(R.id.layout_title_tv_right);
        etUserName = (EditText) this.findViewById(R.id.meet_emperor_et_user_name);
        tvUserSex = (TextView) this.findViewById(R.id.meet_emperor_userinfo_tv_user_sex);
        tvUserAge = (TextView) this.findViewById(R.id.meet_emperor_userinfo_tv_user_age);
        tvTypeService = (TextView) this.findViewById(R.id.meet_emperor_userinfo_tv_type_service);
        rlServiceType = (RelativeLayout) this.findViewById(R.id.meet_emperor_rl_service_type);
        ivDrivingLicence = (ImageView) this.findViewById(R.id.meet_emperor_iv_driving_licence);
        ivRemoveDrivingLicence = (ImageView) this.findViewById(R.id.meet_emperor_iv_remove_driving_licence);
        btSave = (Button) this.findViewById(R.id.meet_emperor_userinfo_bt_save);

        llUpLoading = (LinearLayout) this.findViewById(R.id.layout_uploading_linearLayout);
        tvUpLoading = (TextView) this.findViewById(R.id.layout_uploading_tv_hint);
    }

    private void initData() {
        intent = this.getIntent();
        // Both extras fill in defaults: the order id used by every request and a suggested name
        // the driver can edit.
        orderdetailId = intent.getStringExtra("id");
        userName = intent.getStringExtra("userName");

        rlLeft.setVisibility(View.VISIBLE);
        ivLeft.setBackgroundResource(R.mipmap.fh_left);
        tvLeft.setText("返回");
        tvTitle.setText("用户信息确认");
        rlRight.setVisibility(View.INVISIBLE);

        etUserName.setText(userName);
        // The service-type row appears only after "试驾" is picked, and the remove icon only once a
        // picture is shown.
        rlServiceType.setVisibility(View.INVISIBLE);
        ivRemoveDrivingLicence.setVisibility(View.INVISIBLE);

        // The stored userId, with an empty default, is what both confirmation requests send as the
        // "phone" field.
        userId = SPUtils.getString(getApplicationContext(), "userId", "");
        sexType = new String[]{"男", "女"};
        // Each label's position plus one becomes the "age" value sent, from 1 for "20-25" up to 10
        // for "65-70".
        ageType = new String[]{"20-25", "25-30", "30-35", "35-40", "40-45", "45-50", "50-55", "55-60", "60-65", "65-70"};
        serviceType = new String[]{"试乘", "试驾"};


        // The uploading overlay stays hidden until a save passes validation.
        llUpLoading.setVisibility(View.GONE);
        tvUpLoading.setText("上传用户确认信息中...");

    }

    private void initListener() {
        rlLeft.setOnClickListener(this);
        tvUserSex.setOnClickListener(this);
        tvUserAge.setOnClickListener(this);
        tvTypeService.setOnClickListener(this);
        ivDrivingLicence.setOnClickListener(this);
        ivRemoveDrivingLicence.setOnClickListener(this);
        btSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        id = v.getId();
        switch (id) {
            case R.id.meet_emperor_userinfo_tv_user_sex:
                materialDialog = new MaterialDialog.Builder(this)
                        .title("选择性别")
                        .items(sexType)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                tvUserSex.setText(text);
                                // Adding one keeps 0 free as the "unset" marker, so "男" becomes 1
                                // and "女" becomes 2.
                                sexTypeInt = which + 1;
                            }
                        })
                        .show();
                break;
            case R.id.meet_emperor_userinfo_tv_user_age:
                materialDialog = new MaterialDialog.Builder(this)
                        .title("选择年龄")
                        .items(ageType)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                tvUserAge.setText(text);
                                ageTypeInt = which + 1;
                            }
                        })
                        .show();
                break;
            case R.id.meet_emperor_userinfo_tv_type_service:
                materialDialog = new MaterialDialog.Builder(this)
                        .title("服务类型")
                        .items(serviceType)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                tvTypeService.setText(text);
                                // Maps the list position to the server's type code (0 gives 1 for
                                // ride, 1 gives 2 for drive) and shows the extra row only for a
                                // drive.
                                switch (which) {
                                    case 0:
                                        serviceTypeInt = 1;
                                        rlServiceType.setVisibility(View.INVISIBLE);
                                        break;
                                    case 1:
                                        serviceTypeInt = 2;
                                        rlServiceType.setVisibility(View.VISIBLE);
                                        break;
                                }
                            }
                        }).show();
                break;
            case R.id.meet_emperor_iv_driving_licence:
                setSourcePhoto();
                break;
            case R.id.meet_emperor_iv_remove_driving_licence:
                ivRemoveDrivingLicence.setVisibility(View.INVISIBLE);
                // Removing the picture resets the preview and drops the chosen file.
                filePath = null;
                // Puts back the default placeholder image so the preview matches the cleared path.
                ivDrivingLicence.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.jsz));

                break;
            case R.id.meet_emperor_userinfo_bt_save:
                // Blocks a second tap while a request is in flight. Every failure branch below,
                // and the error handler, makes it clickable again.
                btSave.setClickable(false);
                userName = etUserName.getText().toString();
                // Checks run in order: name, sex, age, then service type. The first missing value
                // shows its own toast and stops the save.
                if (!StringUtils.isEmpty(userName)) {
                    if (sexTypeInt != 0) {
                        if (ageTypeInt != 0) {
                            if (serviceTypeInt != 0) {
                                llUpLoading.setVisibility(View.VISIBLE);
                                switch (serviceTypeInt) {
                                    case 1:
                                        // Test ride: a single form post whose reply arrives under
                                        // TAG_1.
                                        xutilsRequestService = new XutilsRequestService(mContext,TAG_1);
                                        requestParams = new RequestParams();
                                        requestParams.addBodyParameter("phone", userId);
                                        requestParams.addBodyParameter("username", userName);
                                        requestParams.addBodyParameter("sex", String.valueOf(sexTypeInt));
                                        requestParams.addBodyParameter("age", String.valueOf(ageTypeInt));
                                        requestParams.addBodyParameter("type", String.valueOf(serviceTypeInt));
                                        requestParams.addBodyParameter("id", orderdetailId);

                                        xutilsRequestService.requestPostForm("http://api.example/cloue-api/driver/order/affirmUpCar.html", requestParams);

                                        break;
                                    case 2:
                                        // Test drive needs a picture that is both recorded and
                                        // still present on disk. Otherwise the overlay is hidden
                                        // and the driver is asked to choose again.
                                        if (!StringUtils.isEmpty(filePath)){
                                            file = new File(filePath);
                                            if (file.exists()){
                                                llUpLoading.setVisibility(View.VISIBLE);

                                                xutilsRequestService = new XutilsRequestService(mContext,TAG_0);
                                                multipartEntity = new MultipartEntity();

                                                // The picture goes in a multipart part named "file"
                                                // with its own file name and an image/png content
                                                // type.
                                                pis = new FormBodyPart("file", new FileBody(file,file.getName(), "image/png",null));
                                                multipartEntity.addPart(pis);

                                                // No confirmation is sent here. The TAG_0 success
                                                // handler sends it once the upload returns a URL.
                                                xutilsRequestService.requestPostFile("http://api.example/cloue-api/driver/common/uploadPicture.html", null, multipartEntity);

                                            }else {
                                                llUpLoading.setVisibility(View.GONE);
                                                btSave.setClickable(true);
                                                Toast.makeText(getApplicationContext(), "驾驶证图片错误，请重新选择", Toast.LENGTH_SHORT).show();
                                            }

                                        }else {
                                            llUpLoading.setVisibility(View.GONE);
                                            btSave.setClickable(true);
                                            Toast.makeText(getApplicationContext(), "请选择驾驶证图片", Toast.LENGTH_SHORT).show();
                                        }

                                        break;
                                    default:
                                        btSave.setClickable(true);
                                        llUpLoading.setVisibility(View.GONE);
                                        break;
                                }
                            } else {
                                btSave.setClickable(true);
                                Toast.makeText(getApplicationContext(), "请选择服务类型", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            btSave.setClickable(true);
                            Toast.makeText(getApplicationContext(), "请选择试驾人年龄段", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        btSave.setClickable(true);
                        Toast.makeText(getApplicationContext(), "请选择试驾人性别", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    btSave.setClickable(true);
                    Toast.makeText(getApplicationContext(), "请输入试驾人姓名", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_title_rl_left:
                finish();
                break;
        }

    }

    //选择驾驶证图片来源：拍照或相册
    private void setSourcePhoto() {
        choosePictures = new PhotoSelectedDialog.Builder(this);
        // Anchors the choice dialog to the bottom of the screen, centred horizontally.
        choosePictures.getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        choosePictures.setPhotographButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The timestamped target path is kept in a field because the camera result handler
                // (request code 110) reads the picture back from this path.
                cameraPath = GraphicUtils.getSDCardPath(getApplicationContext(), "image")
                        + "/" + System.currentTimeMillis() + ".png";
                // A return of -1 counts as failure, and the path is cleared so no later result is
                // read from a file that was never written.
                if (DeviceUtils.takePicture(MeetEmperorUserinfoActivity.this, null, cameraPath) == -1) {
                    Toast.makeText(getApplicationContext(), "拍照失败，请重启手机重试", Toast.LENGTH_SHORT).show();
                    cameraPath = null;
                }
            }
        });
        choosePictures.setPhotoAlbumButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 120 matches the album branch in onActivityResult.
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
        // Cancelled or failed picks are ignored. If decoding fails, bitmapPhoto stays null and
        // showPhoto does nothing, so any earlier picture is kept.
        if (resultCode == RESULT_OK) {
            Bitmap bitmapPhoto = null;
            switch (requestCode) {
                case 110:
                    // After a camera result, cameraPath still holds the path chosen before launching
                    // the camera, so it is read back from that file.
                    if (cameraPath != null) {
                        bitmapPhoto = GraphicUtils.getxtsldraw(getApplicationContext(), cameraPath);
                    }
                    break;
                case 120:
                    Uri uri = data.getData();
                    try {
                        // Loads a reduced bitmap limited by the size argument 480 rather than the
                        // full-size album image.
                        bitmapPhoto = GraphicUtils.getThumbnail(getApplicationContext(), uri, 480);
                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(), "选择本地图片异常", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
            }
            showPhoto(bitmapPhoto);
        }
    }

    /**
     * 成功后获取图片
     *
     * @param bitmapPhoto
     */
    private void showPhoto(Bitmap bitmapPhoto) {
        if (bitmapPhoto != null) {
            ivRemoveDrivingLicence.setVisibility(View.VISIBLE);
            stream = new ByteArrayOutputStream();
            bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            // A new timestamp-named file is written from the bitmap, and this file, not the camera
            // or album source, is what gets uploaded.
            filePath = GraphicUtils.creatfile(getApplicationContext(),
                    bitmapPhoto, String.valueOf(System.currentTimeMillis()));

            ivDrivingLicence.setImageBitmap(bitmapPhoto);
        }
    }

    /**
     * Success handler for all three request tags, delivered by EventBus on the main thread.
     */
    public void onEventMainThread(CommonBeanModel bean) {


        if (bean != null) {
            if (TAG_0.equals(bean.getTag())) {
                String strBean = bean.getBean();

                // The upload reply must carry a non-empty URL; without one the boarding
                // confirmation is reported as failed.
                LoadingImageItem loadingImageItem = LoadingImageItem.parseJSON(strBean);
                String url = loadingImageItem.getUrl();
                if (!StringUtils.isEmpty(url)) {
                    // Sends the same fields as the test-ride post plus drivingLicenseUrl. userName
                    // and the chosen codes are the values captured at save time.
                    xutilsRequestService = new XutilsRequestService(mContext,TAG_2);
                    requestParams = new RequestParams();
                    requestParams.addBodyParameter("phone", userId);
                    requestParams.addBodyParameter("username", userName);
                    requestParams.addBodyParameter("sex", String.valueOf(sexTypeInt));
                    requestParams.addBodyParameter("age", String.valueOf(ageTypeInt));
                    requestParams.addBodyParameter("type", String.valueOf(serviceTypeInt));
                    requestParams.addBodyParameter("drivingLicenseUrl", url);
                    requestParams.addBodyParameter("id", orderdetailId);

                    xutilsRequestService.requestPostForm("http://api.example/cloue-api/driver/order/affirmUpCar.html", requestParams);
                } else {
                    llUpLoading.setVisibility(View.GONE);
                    btSave.setClickable(true);
                    Toast.makeText(getApplicationContext(), "确认上车失败", Toast.LENGTH_SHORT).show();
                }

            } else if (TAG_1.equals(bean.getTag())||TAG_2.equals(bean.getTag())) {
                llUpLoading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "确认上车成功", Toast.LENGTH_SHORT).show();

                // Marks the order as boarded in application state before opening its detail page.
                MyApplication.getInstance().getOn(orderdetailId);

                intent = new Intent(MeetEmperorUserinfoActivity.this, MeetEmperorOrderdetailActivity.class);
                intent.putExtra("id", orderdetailId);
                startActivity(intent);

                finish();
            }

        }
    }

    /**
     * Error handler: for any of the three tags it hides the overlay, re-enables save and shows the
     * server's error text.
     */
    public void onEventMainThread(ErrorMsg object) {


        if (object != null) {

            if (TAG_0.equals(object.getTag())) {
                llUpLoading.setVisibility(View.GONE);
                btSave.setClickable(true);
                Toast.makeText(getApplicationContext(), object.getErrorString(), Toast.LENGTH_SHORT).show();

            } else if (TAG_1.equals(object.getTag())|TAG_2.equals(object.getTag())) {
                llUpLoading.setVisibility(View.GONE);
                btSave.setClickable(true);
                Toast.makeText(getApplicationContext(), object.getErrorString(), Toast.LENGTH_SHORT).show();
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, so registration is guarded to avoid
        // registering twice. The single unregister happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
