/*
 * Shows the driver's pickup orders (type "1") in a paged list with pull-down refresh and pull-up
 * loading. It follows the same request and reply cycle as the course order list, but has no
 * header. net posts the query for pageNo with TAG_0. The EventBus reply handler replaces or
 * appends meetEmperorItems depending on isRefresh, then stores the next page number. onResume and
 * pull-down reset to page 1, while pull-up continues from the stored page. Tapping a row opens
 * that order's detail by id.
 */
package com.belmera.afterdrivingdriver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.activity.MeetEmperorOrderdetailActivity;
import com.belmera.afterdrivingdriver.adapter.MeetEmperorFragmentAdapter;
import com.belmera.afterdrivingdriver.model.MeetEmperorItem;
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
 *司机接驾订单列表
 */
public class MeetEmperorFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private View view;
    private XutilsRequestService xutilsRequestService;
    private RequestParams requestParams;
    private List<MeetEmperorItem> meetEmperorItems;
    private PullToRefreshListView pullToRefreshListView;
    private LinearLayout layoutLoading;
    private Intent intent;
    private MeetEmperorFragmentAdapter meetEmperorAdapter;
    /**
     * Tag passed to each request service; the event handlers skip events carrying any other tag.
     */
    private final String TAG_0 = "MEETEMPERORFRAGMENT_0";
    /**
     * True when the next reply should clear the list before adding rows; false when it should
     * append.
     */
    private boolean isRefresh;
    /**
     * Page sent by the next request; after a successful reply it is set to the returned page plus
     * one.
     */
    private int pageNo;
    /**
     * Placeholder made visible only when a refresh returns an empty order array.
     */
    private RelativeLayout relativeLayout;
    private String strBean;
    private String userId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * 回调
     */
    public void onEventMainThread(CommonBeanModel commonBeanModel) {
        if (commonBeanModel != null && TAG_0.equals(commonBeanModel.getTag())) {
            layoutLoading.setVisibility(View.GONE);
            strBean=commonBeanModel.getBean();
            try {
                JSONObject object = new JSONObject(strBean);
                int code = object.getInt("code");
                if (code == 0) {
                    // Both keys are required; if either is missing the rows stay as they were, and
                    // only the adapter is notified.
                    if (object.has("pageNo")&&object.has("order")) {
                        pageNo = object.getInt("pageNo");
                        // Example: the reply reports pageNo 1, so a following pull-up sends pageNo
                        // 2.
                        pageNo=pageNo+1;
                        String order = object.getString("order");
                        JSONArray jsonArray = new JSONArray(order);
                        // Clearing happens only on a refresh, and the placeholder is toggled only
                        // then, so an empty pull-up page leaves the current rows and placeholder
                        // unchanged.
                        if(isRefresh){
                            meetEmperorItems.clear();
                            if(jsonArray==null||jsonArray.length()==0){
                                relativeLayout.setVisibility(View.VISIBLE);
                            }else{
                                relativeLayout.setVisibility(View.GONE);
                            }
                        }
                        if(jsonArray != null && jsonArray.length()>0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MeetEmperorItem meetEmperorItem = MeetEmperorItem.parseJSON(jsonArray.getJSONObject(i));
                            meetEmperorItems.add(meetEmperorItem);
                        }
                        }
                    }
                    meetEmperorAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The list may already have been cleared or partly filled when parsing failed, so
                // it is redrawn before the error toast.
                meetEmperorAdapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
            }
            onComplete();
        }
    }

    public void onEventMainThread(ErrorMsg errorMsg) {
        if (errorMsg != null && TAG_0.equals(errorMsg.getTag())) {
            layoutLoading.setVisibility(View.GONE);
            Toast.makeText(getActivity(), errorMsg.getErrorString(), Toast.LENGTH_SHORT).show();
            onComplete();
        }
    }

    /**
     * Both indicators are finished, since nothing records whether the request came from a
     * pull-down or a pull-up.
     */
    private void onComplete() {
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.onPullUpRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run many times, and the guard avoids registering the fragment with EventBus
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Returning to the screen always reloads from page 1.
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
    protected void initData() {
        layoutLoading.setVisibility(View.VISIBLE);
        pullToRefreshListView.setPullRefreshEnabled(true);
        pullToRefreshListView.setPullLoadEnabled(true);
        pullToRefreshListView.setScrollLoadEnabled(false);
        pullToRefreshListView.setHasMoreData(false);

        // Stored driver id, sent as "phone"; it is "" when nothing has been saved.
        userId =SPUtils.getString(getActivity(), "userId", "");

        isRefresh=true;
        pageNo = 1;

        // The adapter keeps this list instance, so the reply handler must change it in place
        // rather than replace it.
        meetEmperorItems = new ArrayList<MeetEmperorItem>();
        meetEmperorAdapter = new MeetEmperorFragmentAdapter(getActivity(), meetEmperorItems);
        pullToRefreshListView.getRefreshableView().setAdapter(meetEmperorAdapter);
        relativeLayout.setVisibility(View.GONE);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_meet_emperor, null);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.meet_emperor_relativeLayout);
        layoutLoading = (LinearLayout) view.findViewById(R.id.layout_loading);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.meet_emperor_pullToRefreshListView);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void net() {
        // A fresh service is made per call with TAG_0, which is how its reply is routed back to
        // this fragment's handlers.
        xutilsRequestService = new XutilsRequestService(getActivity(), TAG_0);
        requestParams = new RequestParams();
        requestParams.addBodyParameter("phone",userId);
        requestParams.addBodyParameter("pageNo", String.valueOf(pageNo));
        // Same endpoint as the course order list; only the "type" value differs.
        requestParams.addBodyParameter("type", "1");
        xutilsRequestService.requestPostForm("http://api.example/cloue-api/driver/order/findOrders.html", requestParams);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // There is no header here, so position i maps straight to index i; the size check skips
        // any position beyond the loaded rows.
        if(meetEmperorItems != null && meetEmperorItems.size() > 0 && i < meetEmperorItems.size()){
            intent = new Intent(getActivity(), MeetEmperorOrderdetailActivity.class);
            intent.putExtra("id", meetEmperorItems.get(i).getId());
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        isRefresh=true;
        pageNo = 1;
        net();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // pageNo is kept from the last reply, so this fetches the following page and appends it.
        isRefresh=false;
        net();
    }



}
