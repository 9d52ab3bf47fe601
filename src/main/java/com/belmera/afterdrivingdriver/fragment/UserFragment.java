/*
 * Runs the driver's user page: it builds a view of clickable rows, opens other screens and runs
 * the update check, download and install, logout, sharing and avatar photo picking. Network work
 * goes through XutilsRequestService instances, each created with one of the TAG constants. Replies
 * come back as EventBus events, and the two onEventMainThread handlers route them by comparing
 * that tag. The fragment registers with EventBus in onResume and unregisters in onDestroy, so
 * replies are handled only in between. A finished download is handed to a worker thread through
 * mHandler for installation.
 */
package com.belmera.afterdrivingdriver.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lidroid.xutils.http.RequestParams;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.activity.LoginActivity;
import com.belmera.afterdrivingdriver.activity.UserAboutUsActivity;
import com.belmera.afterdrivingdriver.activity.UserCarVolumeActivity;
import com.belmera.afterdrivingdriver.activity.UserDownloadUpMapActivity;
import com.belmera.afterdrivingdriver.application.MyApplication;
import com.belmera.afterdrivingdriver.dialog.PhotoSelectedDialog;
import com.belmera.afterdrivingdriver.model.VersionUpdatingItem;
import com.belmera.afterdrivingdriver.umeng.CustomShareBoard;
import com.belmera.afterdrivingdriver.utils.DeviceUtils;
import com.belmera.afterdrivingdriver.utils.GraphicUtils;
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.StringUtils;
import com.belmera.afterdrivingdriver.utils.Utils;
import com.belmera.afterdrivingdriver.view.CircularImage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UserFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private RelativeLayout rlSuggestionFeedback, rlVersionUpdating, rlAboutUs, rlDownloadUpdateMap, rlExitLogin, rlSendCarVolume;
    private String headUrl; //头像的URL
    private ImageView ivBackground;// 背景
    private CircularImage circularImage; // 头像
    private String version;
    private PhotoSelectedDialog.Builder choosePictures;
    private Intent intent;
    private File file;
    /**
     * filePath is set just before the camera is launched and read again in onActivityResult,
     * because the camera writes its picture to that file instead of returning it in the result
     * Intent.
     */
    private String filePath, headPath;

    /**
     * Payload of the finished TAG_3 download event, written on the main thread before the install
     * thread starts and read by that thread.
     */
    private String strBean;

    private MaterialDialog.Builder builder;
    private String[] msgArray;
    private VersionUpdatingItem versionUpdatingItem;
    private List<String> msgList;
    private RequestParams requestParams;
    private XutilsRequestService xutilsRequestService;
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
     * result from an album result.
     */
    private final int PHOTOGRAPH = 1000;// 拍照
    private final int PHOTOALBUM = 2000; // 相册
    /**
     * Each tag marks one kind of request: TAG_1 resets isLoadingHead, TAG_2 is the version check
     * and TAG_3 the package download. Both event handlers match on these strings.
     */
    private final String TAG_0 = "USERFRAGMENT_0";
    private final String TAG_1 = "USERFRAGMENT_1";
    private final String TAG_2 = "USERFRAGMENT_2";
    private final String TAG_3 = "USERFRAGMENT_3";
    private LinearLayout layoutUpLoading;
    private TextView tvUpLoading;
    /**
     * Reset to false when a TAG_1 reply arrives, whether it succeeded or failed.
     */
    private boolean isLoadingHead = false; // 是否加载头像
    private boolean isShowHead = true;

    @Override
    protected void initData() {
        circularImage.setBackgroundResource(R.mipmap.tou);
        // Blurs the bundled background drawable with radius 6 before it is shown behind the
        // avatar.
        ivBackground.setImageBitmap(GraphicUtils.doBlur(BitmapFactory.decodeResource(getResources(), R.mipmap.beijing_02), 6, false));
        // 获取当前版本号
        version = DeviceUtils.getVersionName();
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        // Inflated with a null parent, so the root's layout params come from the host that
        // attaches the returned view.
        view = inflater.inflate(R.layout.fragment_user, null);
        ivBackground = (ImageView) view.findViewById(R.id.user_iv_background);
        circularImage = (CircularImage) view.findViewById(R.id.user_circularImage);

        rlSuggestionFeedback = (RelativeLayout) view.findViewById(R.id.user_rl_suggestion_feedback);
        rlVersionUpdating = (RelativeLayout) view.findViewById(R.id.user_rl_version_updating);
        rlAboutUs = (RelativeLayout) view.findViewById(R.id.user_rl_about_us);
        rlDownloadUpdateMap = (RelativeLayout) view.findViewById(R.id.user_rl_download_update_map);
        rlExitLogin = (RelativeLayout) view.findViewById(R.id.user_rl_exit_login);
        layoutUpLoading = (LinearLayout) view.findViewById(R.id.layout_uploading_linearLayout);
        tvUpLoading = (TextView) view.findViewById(R.id.layout_uploading_tv_hint);
        rlSendCarVolume = (RelativeLayout) view.findViewById(R.id.user_rl_send_car_volume);

        rlSuggestionFeedback.setOnClickListener(this);
        rlVersionUpdating.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
        rlDownloadUpdateMap.setOnClickListener(this);
        rlExitLogin.setOnClickListener(this);
        rlSendCarVolume.setOnClickListener(this);
        return view;
    }

    @Override
    protected void net() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmapPhoto = null;
        // A cancelled or failed pick leaves the current avatar unchanged, because nothing runs
        // unless the result is RESULT_OK.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case PHOTOGRAPH: // 拍照
                    // Decodes the file the camera wrote to filePath. This works only if filePath
                    // still holds the value set when the camera was launched.
                    bitmapPhoto = GraphicUtils.getxtsldraw(getActivity(), filePath);
                    break;
                case PHOTOALBUM: // 相册
                    Uri uri = data.getData();
                    try {
                        // Loads the picked image scaled with 480 as the size argument. If this
                        // throws, bitmapPhoto stays null and showPhoto still receives that null.
                        bitmapPhoto = GraphicUtils.getThumbnail(getActivity(), uri, 480);
                    } catch (IOException e) {
                        Toast.makeText(getActivity(), "选择本地图片异常", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    break;
            }
            showPhoto(bitmapPhoto);
        }
    }

    private void showPhoto(Bitmap bitmapPhoto) {
        circularImage.setImageBitmap(bitmapPhoto);
    }

    // 选择相机和相册
    private void setSourcePhoto() {
        choosePictures = new PhotoSelectedDialog.Builder(getActivity());
        // The picker sheet is anchored to the bottom edge, centred horizontally.
        choosePictures.getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 设置拍照按钮
        choosePictures.setPhotographButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The file name is the current time in milliseconds plus ".png" inside the app's
                // "image" folder, so each press gets a new file unless two presses fall in the
                // same millisecond.
                filePath = GraphicUtils.getSDCardPath(getActivity(), "image") + "/" + System.currentTimeMillis() + ".png";
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT tells the camera app to save the full image to this file, which
                // onActivityResult then reads.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
                startActivityForResult(intent, PHOTOGRAPH);
            }
        });
        // 设置相册按钮
        choosePictures.setPhotoAlbumButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PHOTOALBUM);
            }
        });
        // 设置取消按钮
        choosePictures.setCancelButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        choosePictures.create().show();
    }

    /**
     * EventBus calls this on the main thread for every CommonBeanModel posted. A null bean matches
     * no branch and is ignored, and a TAG_0 bean is accepted but does nothing.
     */
    public void onEventMainThread(CommonBeanModel bean) {
        if ((bean != null) && TAG_0.equals(bean.getTag())) {

        } else if ((bean != null) && TAG_1.equals(bean.getTag())) {// 上传头像
            isLoadingHead = false;
        } else if ((bean != null) && TAG_2.equals(bean.getTag())) {
            layoutUpLoading.setVisibility(View.GONE);
            // The reply body is parsed into a VersionUpdatingItem that holds the download URL, the
            // latest version and the list of change messages.
            versionUpdatingItem = VersionUpdatingItem.parseJSON(bean.getBean());

            // No dialog appears when the reply has no download URL. The overlay is already hidden,
            // so the check ends silently.
            if (!StringUtils.isEmpty(versionUpdatingItem.getDownloadUrl())) {
                builder = new MaterialDialog.Builder(getActivity());
                builder.iconRes(R.mipmap.ic_launcher);
                if (!StringUtils.isEmpty(versionUpdatingItem.getLatestVersion())) {
                    builder.title("已经检查最新版本(" + versionUpdatingItem.getLatestVersion() + ")，立即更新吗？");
                } else {
                    builder.title("已经检查最新版本，立即更新吗？");
                }

                msgList = versionUpdatingItem.getMsgList();
                if ((msgList != null) && (msgList.size() > 0)) {
                    // The builder takes an array, so the message list is copied into one of the
                    // same size; a list of three notes gives msgArray[0..2].
                    msgArray = new String[msgList.size()];

                    for (int i = 0; i < msgList.size(); i++) {
                        msgArray[i] = msgList.get(i);
                    }
                    builder.items(msgArray);
                }
                builder.contentColor(getResources().getColor(R.color.text95));
                builder.titleColor(getResources().getColor(R.color.text55));
                // The labels are crossed: the positive button reads "取消" (cancel) and the negative
                // button reads "确定" (confirm). So onNegative below is the confirm action.
                builder.positiveText("取消");
                builder.positiveColor(getResources().getColor(R.color.textColor));
                builder.negativeText("确定");
                builder.negativeColor(getResources().getColor(R.color.textColor));
                builder.itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {

                    }
                });
                // 为材质dialog按钮添加事件
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                        layoutUpLoading.setVisibility(View.VISIBLE);
                        tvUpLoading.setText("正在下载中...");
                        // A new service with TAG_3 makes its progress and completion events land
                        // in the TAG_3 branch. The target file is named by the current millisecond
                        // with no extension, in the same "image" folder.
                        xutilsRequestService = new XutilsRequestService(getActivity(), TAG_3);
                        xutilsRequestService.downloadFile(versionUpdatingItem.getDownloadUrl(), GraphicUtils.getSDCardPath(getActivity(), "image") + "/"
                                + System.currentTimeMillis(), null, false, false);

                    }
                });
                builder.show();
            }

        } else if ((bean != null) && TAG_3.equals(bean.getTag())) {
            // Here isLoading() true marks the finished download, and its bean is what gets
            // installed. Any other TAG_3 event is a progress update whose bean text is shown after
            // "正在下载：".
            if (bean.isLoading()) {
                layoutUpLoading.setVisibility(View.GONE);
                strBean = bean.getBean();
                // The install is not run here on the main thread; message 1 makes the handler
                // start it on a worker thread.
                mHandler.sendEmptyMessage(1);
            } else {
                tvUpLoading.setText("正在下载：" + bean.getBean());
            }
        }
    }

    /**
     * Message 1 starts the install worker and message 2 arrives after Utils.install returns.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 启动线程
                    // The thread field is used only as a Runnable wrapped in a new Thread, so the
                    // field object itself is never started and each download can run its body
                    // again.
                    new Thread(thread).start();
                    break;
                case 2: // 安装结束,关闭线程
                    if (thread.isInterrupted()) {
                        thread.interrupt();
                        thread = null;
                    }
                    break;
            }
        }
    };

    private Thread thread = new Thread() {
        @Override
        public void run() {
            super.run();
            // Passes the application instance rather than the fragment's activity, so the install
            // call needs no fragment still attached.
            Utils.install(strBean, MyApplication.getInstance());
            mHandler.sendEmptyMessage(2);
        }
    };

    /**
     * Counterpart of the success handler for failed requests. Every tag shows the error text as a
     * toast, TAG_1 also clears isLoadingHead, and TAG_2 and TAG_3 hide the progress overlay so it
     * does not stay on screen.
     */
    public void onEventMainThread(ErrorMsg object) {
        if ((object != null) && TAG_0.equals(object.getTag())) {
            Toast.makeText(getActivity(), object.getErrorString(), Toast.LENGTH_SHORT).show();
        } else if ((object != null) && TAG_1.equals(object.getTag())) {
            isLoadingHead = false;
            Toast.makeText(getActivity(), object.getErrorString(), Toast.LENGTH_SHORT).show();
        } else if ((object != null) && TAG_2.equals(object.getTag())) {
            layoutUpLoading.setVisibility(View.GONE);
            Toast.makeText(getActivity(), object.getErrorString(), Toast.LENGTH_SHORT).show();
        } else if ((object != null) && TAG_3.equals(object.getTag())) {
            layoutUpLoading.setVisibility(View.GONE);
            Toast.makeText(getActivity(), object.getErrorString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the page, and EventBus throws if the same subscriber
        // registers twice, so the check guards against that.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only in onDestroy means replies are still handled while the fragment is
        // paused or hidden.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.user_rl_suggestion_feedback:
                // 分享
                CustomShareBoard shareBoard = new CustomShareBoard(getActivity(),
                        1,
                        "userid", "我是示例用户", "示例标题", "http://v.driverapp.example",
                        "http://pic17.nipic.com/20111026/3631203_111238646000_2.jpg");
                // 分享面板的显示位置, 这里是底部
                shareBoard.showAtLocation(getActivity().getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);

                break;
            case R.id.user_rl_send_car_volume: // 发送车机量
                intent = new Intent(getActivity(), UserCarVolumeActivity.class);
                startActivity(intent);
                break;
            case R.id.user_rl_version_updating:
                // The overlay stays visible until a TAG_2 reply or error hides it.
                layoutUpLoading.setVisibility(View.VISIBLE);
                tvUpLoading.setText("正在检测最新版本...");
                xutilsRequestService = new XutilsRequestService(getActivity(), TAG_2);
                requestParams = new RequestParams();
                requestParams.addBodyParameter("version", version);

                // The current version travels as a form body field. The server's reply comes back
                // through the TAG_2 branches of the event handlers.
                xutilsRequestService.requestPostForm("https://v.driverapp.example/cloue-api/driver/common/versionUpdate.html", requestParams);

                break;
            case R.id.user_rl_about_us:
                intent = new Intent(getActivity(), UserAboutUsActivity.class);
                intent.putExtra("version", version);
                startActivity(intent);
                break;
            case R.id.user_rl_download_update_map:
                intent = new Intent(getActivity(), UserDownloadUpMapActivity.class);
                startActivity(intent);
                break;
            case R.id.user_rl_exit_login:
                // Logout needs confirmation: the "确定" button (negative) clears the stored
                // "isLogin" flag, calls getOff on the application, opens the login screen and
                // finishes the host activity so that Back cannot return here.
                new MaterialDialog.Builder(getActivity())
                        .iconRes(R.mipmap.ic_launcher)
                        .limitIconToDefaultSize() // 限制图标最大为默认Title大小
                        .title("你确定要退出登录吗?")
                        .titleColor(getResources().getColor(R.color.text55))
                        .positiveText("取消")
                        .positiveColor(getResources().getColor(R.color.textColor))
                        .negativeText("确定")
                        .negativeColor(getResources().getColor(R.color.textColor))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                                // 改变sp的值
                                SPUtils.saveBoolean(getActivity(), "isLogin", false);
                                MyApplication.getInstance().getOff();
                                // 跳转到登录界面
                                intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        })
                        .show();
                break;
        }
    }
}
