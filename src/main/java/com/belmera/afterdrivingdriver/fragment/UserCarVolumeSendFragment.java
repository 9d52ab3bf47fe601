/*
 * Lets a driver send a car-purchase coupon to a customer's phone number for a chosen car series.
 * Tapping the car field opens ChosenBrandActivity for a result, and onActivityResult stores the
 * chosen brand, series name and series id. The send button checks that the phone is present and
 * well formed and that a series is chosen. It then shows the uploading view, disables the button
 * and posts the request with TAG_0. The EventBus handlers turn the button back on and clear the
 * form on success.
 */
package com.belmera.afterdrivingdriver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.activity.ChosenBrandActivity;
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.StringHelper;
import com.belmera.afterdrivingdriver.utils.StringUtils;
import com.belmera.afterdrivingdriver.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * 发送车券给用户
 */
public class UserCarVolumeSendFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private LinearLayout layoutUpLoading;
    private TextView tvCarVolume;
    private EditText etPhone;
    private Button btSave;
    /**
     * Text typed by the user is kept in phone, and the two names come back from the brand picker
     * and are used only to build the displayed label.
     */
    private String phone, carTypeName, brandName;
    /**
     * Chosen series id; 0 means none is chosen, which blocks sending. It is reset to 0 after a
     * successful send.
     */
    private int carTypeId;
    /**
     * Tag given to the request service; replies with any other tag are ignored.
     */
    private final String TAG_0 = "USERCARVOLUMESENDFRAGMENT_0";
    private TextView tvUpLoadingHint;
    private XutilsRequestService xutilsRequestService;
    private RequestParams requestParams;
    private Intent intent;
    /**
     * Request code that links the picker started in onClick to its result in onActivityResult.
     */
    private final int CAR_BRAND=101;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_user_car_colume_send, null);
        etPhone = (EditText) view.findViewById(R.id.user_car_colume_et_phone);
        tvCarVolume = (TextView) view.findViewById(R.id.user_car_colume_tv_car_type);
        btSave = (Button) view.findViewById(R.id.user_car_colume_send_bt_save);
        layoutUpLoading = (LinearLayout) view.findViewById(R.id.layout_uploading_linearLayout);
        tvUpLoadingHint = (TextView) view.findViewById(R.id.layout_uploading_tv_hint);
        return view;
    }

    @Override
    protected void initData() {
        tvCarVolume.setHint("请选择品牌、车型");
        tvCarVolume.setOnClickListener(this);
        btSave.setOnClickListener(this);
        layoutUpLoading.setVisibility(View.GONE);
        tvUpLoadingHint.setText("正在送购车券中...");
    }

    @Override
    protected void net() {

    }
    @Override
    public void onClick(View view) {
        // One listener serves both clickable views, and the view id selects the action.
        switch (view.getId()){
            case R.id.user_car_colume_tv_car_type:
                intent = new Intent(getActivity(), ChosenBrandActivity.class);
                startActivityForResult(intent,CAR_BRAND);
                break;
            case R.id.user_car_colume_send_bt_save:
                Utils.setKeyboard(getActivity(),btSave);
                phone=etPhone.getText().toString();
                // Checks run in this order: non-empty phone, mobile format, then a chosen series.
                // Each failure shows its own toast and sends nothing.
                if(!StringUtils.isEmpty(phone)){
                    if(StringHelper.isMobilePhone(phone)){
                        if(carTypeId!=0){
                            layoutUpLoading.setVisibility(View.VISIBLE);
                            // The button stays unclickable until one of the two reply handlers
                            // runs, which prevents duplicate sends while the request is in flight.
                            btSave.setClickable(false);
                            xutilsRequestService = new XutilsRequestService(getActivity(), TAG_0);
                            requestParams = new RequestParams();
                            requestParams.addBodyParameter("userPhone",phone);
                            requestParams.addBodyParameter("serialId", String.valueOf(carTypeId));
                            // The sender is the driver id stored under "userId", or "" if none is
                            // stored.
                            requestParams.addBodyParameter("driverPhone", SPUtils.getString(getActivity(), "userId",""));
                            xutilsRequestService.requestPostForm("http://api.example/cloue-api/driver/coupons/sendCoupons.html", requestParams);
                        }else{
                            Toast.makeText(getActivity(),"请选择品牌车型",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity(),"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(),"请输入手机号码",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Results that are not RESULT_OK, such as backing out of the picker, leave the previous
        // choice untouched.
        if(resultCode==Activity.RESULT_OK){
            switch(requestCode){
                case CAR_BRAND:
                    brandName=data.getStringExtra("brandName");
                    carTypeName=data.getStringExtra("CarTypeName");
                    // A missing "CarTypeId" extra yields 0, which keeps sending blocked even
                    // though the label still changes.
                    carTypeId = data.getIntExtra("CarTypeId", 0);
                    tvCarVolume.setText(brandName+"  "+carTypeName);
                    break;
            }
        }
    }

    /**
     * 回调
     */
    public void onEventMainThread(CommonBeanModel commonBeanModel) {
        if (commonBeanModel != null && TAG_0.equals(commonBeanModel.getTag())) {
            layoutUpLoading.setVisibility(View.GONE);
            btSave.setClickable(true);
            Toast.makeText(getActivity(),"送购车券成功",Toast.LENGTH_SHORT).show();
            etPhone.setText("");
            tvCarVolume.setText("");
            carTypeId=0;

        }
    }
    /**
     * On a failed request the button is re-enabled and the form is kept, so the user can retry
     * without entering the data again.
     */
    public void onEventMainThread(ErrorMsg errorMsg) {
        if (errorMsg != null && TAG_0.equals(errorMsg.getTag())) {
            layoutUpLoading.setVisibility(View.GONE);
            btSave.setClickable(true);
            Toast.makeText(getActivity(), errorMsg.getErrorString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on resume and is guarded, because onResume runs each time the
        // screen returns to the foreground.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here ends delivery of replies once the fragment is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
