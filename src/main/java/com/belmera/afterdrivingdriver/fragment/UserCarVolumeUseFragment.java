/*
 * Lists one user's coupons of request type "2" in a pull-to-refresh list, loaded page by page with
 * form POSTs. A resume or pull-down asks for page 1 and marks the reply as a replacement; a
 * pull-up asks for the page after the last reply and appends to the list. Requests carry TAG_0,
 * and the success and error handlers ignore events with any other tag. Both handlers hide the
 * loading view and end both pull states first. The views that initView finds must exist before
 * initData wires listeners and the adapter onto them.
 */
package com.belmera.afterdrivingdriver.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.activity.UserCarVolumeDetailsUseActivity;
import com.belmera.afterdrivingdriver.adapter.UserCarVolumeUseFragmentAdapter;
import com.belmera.afterdrivingdriver.model.UserCarVolumeUseItem;
import com.belmera.afterdrivingdriver.pullrefreshview.PullToRefreshBase;
import com.belmera.afterdrivingdriver.pullrefreshview.PullToRefreshListView;
import com.belmera.afterdrivingdriver.utils.SPUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代金券列表 已使用
 */
public class UserCarVolumeUseFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView pullToRefreshListView;
    private UserCarVolumeUseFragmentAdapter userCarVolumeUseFragmentAdapter;
    private XutilsRequestService xutilsRequestService;
    private RequestParams requestParams;
    /**
     * Identifies this fragment's requests among all events posted on the shared bus.
     */
    private final String TAG_0 = "USERCARVOLUMEUSEFRAGMENT_0";
    private String strBean;
    private Intent intent;
    private List<UserCarVolumeUseItem> userCarVolumeUseItems;
    private LinearLayout layoutLoading;
    private String userId;
    private View view;
    /**
     * Chooses replace (true) or append (false) for the next successful reply.
     */
    private boolean isRefresh;
    /**
     * Next page to request, taken from the reply's pageNo plus one, or reset to 1 on refresh.
     */
    private int pageNo;

    /**
     * Runs on the main thread via EventBus; it parses a successful reply and updates the list
     * shown by the adapter.
     */
    public void onEventMainThread(CommonBeanModel bean) {
        if (bean != null && TAG_0.equals(bean.getTag())) {
            layoutLoading.setVisibility(View.GONE);
            onComplete();
            strBean = bean.getBean();
            try {
                JSONObject jsonObject = new JSONObject(strBean);
                if (jsonObject.has("pageNo")) {
                    // A reply reporting page 3 sets this to 4, so the next pull-up requests page
                    // 4; a reply without the key leaves it unchanged.
                    pageNo = jsonObject.getInt("pageNo") + 1;
                }
                // The clear comes after the body has parsed as an object, so a refresh reply that
                // is not an object keeps the current items.
                if (isRefresh) {
                    userCarVolumeUseItems.clear();
                }
                if (jsonObject.has("coupons")) {
                    // "coupons" must hold a JSON array or its text; anything else throws, and the
                    // catch below notifies the adapter and shows the error.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("coupons"));
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // An element that is not an object throws mid-loop, and the items
                            // appended before it remain.
                            UserCarVolumeUseItem userCarVolumeUseItem = UserCarVolumeUseItem.parseJSON(jsonArray.getJSONObject(i));
                            userCarVolumeUseItems.add(userCarVolumeUseItem);
                        }
                    }
                }
                // Called whether items were replaced, appended, or only cleared by a refresh reply
                // that has no coupons.
                userCarVolumeUseFragmentAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                userCarVolumeUseFragmentAdapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Failed requests with this tag only hide the loading view, end the pull and show the message; list and
     * pageNo stay unchanged.
     */
    public void onEventMainThread(ErrorMsg object) {
        if (object != null && TAG_0.equals(object.getTag())) {
            layoutLoading.setVisibility(View.GONE);
            onComplete();
            Toast.makeText(getActivity(), object.getErrorString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both completion calls are made because either gesture, or neither, may have started the
     * request.
     */
    private void onComplete() {
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.onPullUpRefreshComplete();
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_user_car_volume_use, null);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.user_car_volume_use_pullToRefreshListView);
        layoutLoading = (LinearLayout) view.findViewById(R.id.layout_loading);
        return view;
    }

    @Override
    protected void initData() {
        // The saved user id becomes the "phone" form field; an empty string is used when none is
        // stored.
        userId = SPUtils.getString(getActivity(), "userId", "");
        // Listeners are attached before the adapter is set; onItemClick guards against a null or
        // short list.
        layoutLoading.setVisibility(View.VISIBLE);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
        userCarVolumeUseItems = new ArrayList<>();
        // 20 locally built items give the list rows until the first refresh reply clears and
        // replaces them.
        for (int i = 0; i < 20; i++) {
            UserCarVolumeUseItem userCarVolumeUseItem = new UserCarVolumeUseItem();
            userCarVolumeUseItem.setBrandName("大众");
            userCarVolumeUseItem.setExpireEndDate("2015-12-1");
            userCarVolumeUseItem.setExpireStartDate("2015-11-1");
            userCarVolumeUseItem.setMoney(20000);
            userCarVolumeUseItem.setSerialNumber("000000000" + i);
            userCarVolumeUseItems.add(userCarVolumeUseItem);
        }
        userCarVolumeUseFragmentAdapter = new UserCarVolumeUseFragmentAdapter(getActivity(), userCarVolumeUseItems);
        pullToRefreshListView.getRefreshableView().setAdapter(userCarVolumeUseFragmentAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering is guarded because every resume reaches here, and only onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Each resume starts again from the first page and replaces the current rows.
        isRefresh = true;
        pageNo = 1;
        net();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void net() {
        // A fresh service with this fragment's tag per call, so its events reach the handlers
        // above.
        xutilsRequestService = new XutilsRequestService(getActivity(), TAG_0);
        requestParams = new RequestParams();
        requestParams.addBodyParameter("phone", userId);
        // Type "2" distinguishes this list from UserCarVolumeUnusedFragment, which sends "1" to
        // the same endpoint.
        requestParams.addBodyParameter("type", "2");
        requestParams.addBodyParameter("pageNo", String.valueOf(pageNo));
        xutilsRequestService.requestPostForm("http://api.example/cloue-api/driver/coupons/sendCoupons.html", requestParams);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps at positions at or past the list size do nothing.
        if (userCarVolumeUseItems != null && i < userCarVolumeUseItems.size()) {
            intent = new Intent(getActivity(), UserCarVolumeDetailsUseActivity.class);
            intent.putExtra("serialNumber", userCarVolumeUseItems.get(i).getSerialNumber());
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        isRefresh = true;
        pageNo = 1;
        net();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Keeps pageNo as the last reply left it, so the reply for the next page is appended.
        isRefresh = false;
        net();
    }
}
