/*
 * Shows the driver's course orders (type "2") as a paged list that can be pulled down to refresh
 * and pulled up for more, with a header for total and unvested income. initView builds the views,
 * initData sets the empty list and adapter, and net posts the order query for the current pageNo.
 * The reply comes back through EventBus and is matched on TAG_0. The handler either replaces or
 * extends courseItems depending on isRefresh, then stores the next page number. Each onResume and
 * each pull-down resets to page 1 and reloads; a pull-up keeps pageNo and appends.
 */
package com.belmera.afterdrivingdriver.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.activity.CourseOrderdetailActivity;
import com.belmera.afterdrivingdriver.adapter.CourseFragmentAdapter;
import com.belmera.afterdrivingdriver.model.CourseItem;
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
 *
 *司机课程订单列表fragment
 */
public class CourseFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView pullToRefreshListView;
    private LinearLayout layoutLoading;
    /**
     * Only requestParams1 is filled in by net; it is rebuilt on each call.
     */
    private RequestParams requestParams, requestParams1;
    private XutilsRequestService xutilsRequestService;
    /**
     * Tag given to each request service; both event handlers drop any event whose tag differs, so
     * replies meant for other screens are ignored.
     */
    private final String TAG_0 = "COURSEFRAGMENT_0";
    private String userId;
    /**
     * headView sits at list position 0, which shifts every order row down by one in onItemClick.
     */
    private View view,headView;
    private List<CourseItem> courseItems;
    private CourseFragmentAdapter courseFragmentAdapter;
    private Intent intent;
    /**
     * True when the next reply should replace the list (first load or pull-down); false when it
     * should be appended (pull-up).
     */
    private boolean isRefresh;
    /**
     * Page number sent by the next net call; after a reply it holds the server's returned page
     * plus one.
     */
    private int pageNo;
    private String strBean;
    /**
     * Shown only when a refresh returns no orders, and hidden when orders exist.
     */
    private RelativeLayout relativeLayout;
    private TextView tvTotalMoney, tvCommittedMoney;

    @Override
    protected View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_course, null);
        layoutLoading = (LinearLayout) view.findViewById(R.id.layout_loading);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.course_pullToRefreshListView);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.course_relativeLayout);

        headView= LayoutInflater.from(getActivity()).inflate(R.layout.layout_course_head,null);
        tvTotalMoney = (TextView) headView.findViewById(R.id.layout_course_head_tv_total_money);
        tvCommittedMoney = (TextView) headView.findViewById(R.id.layout_course_head_tv_committed_money);

        // The header is added to the list here, while the adapter is only set in initData, so the
        // header's row always comes before the order rows.
        pullToRefreshListView.getRefreshableView().addHeaderView(headView);

        pullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        return view;
    }

    @Override
    protected void initData() {
        layoutLoading.setVisibility(View.VISIBLE);

        pullToRefreshListView.setPullRefreshEnabled(true);
        pullToRefreshListView.setPullLoadEnabled(true);
        pullToRefreshListView.setScrollLoadEnabled(false);
        // Pull-up loading stays enabled, but the list is told there is no more data; the code
        // never changes this later.
        pullToRefreshListView.setHasMoreData(false);

        // Driver id read from preferences; it is sent as the "phone" field and becomes "" if
        // nothing is stored.
        userId = SPUtils.getString(getActivity(), "userId", "");

        // Both the header and the empty placeholder start hidden until the first reply decides
        // which of them to show.
        headView.setVisibility(View.GONE);
        relativeLayout.setVisibility(View.GONE);

        isRefresh = true;
        pageNo = 1;

        // courseItems is the list the adapter holds, so later changes go through clear and add on
        // this same list and then notifyDataSetChanged.
        courseItems = new ArrayList<CourseItem>();
        courseFragmentAdapter = new CourseFragmentAdapter(getActivity(), courseItems);
        pullToRefreshListView.getRefreshableView().setAdapter(courseFragmentAdapter);
    }

    @Override
    protected void net() {
        // A new service is built per request with TAG_0, so its reply reaches onEventMainThread
        // below.
        xutilsRequestService = new XutilsRequestService(getActivity(), TAG_0);

        requestParams1 = new RequestParams();
        requestParams1.addBodyParameter("phone", userId);
        requestParams1.addBodyParameter("pageNo", String.valueOf(pageNo));
        requestParams1.addBodyParameter("type", "2");
        xutilsRequestService.requestPostForm("http://api.example/cloue-api/driver/order/findOrders.html", requestParams1);
    }

    /**
     * 回调
     */
    public void onEventMainThread(CommonBeanModel commonBeanModel) {
        if (commonBeanModel != null && TAG_0.equals(commonBeanModel.getTag())) {
            strBean=commonBeanModel.getBean();
            layoutLoading.setVisibility(View.GONE);
            try {
                JSONObject object = new JSONObject(strBean);
                int code = object.getInt("code");
                if (code == 0) {
                    // Without both "pageNo" and "order" the list is left unchanged, but the
                    // adapter is still notified and the totals are still read.
                    if (object.has("pageNo")&&object.has("order")) {
                        String order = object.getString("order");
                        pageNo = object.getInt("pageNo");
                        // Example: the server returns pageNo 2, so the next pull-up requests page
                        // 3.
                        pageNo = pageNo + 1;
                        JSONArray jsonArray = new JSONArray(order);
                        // On a refresh the old rows are dropped first, and the result's size
                        // decides whether the header or the empty placeholder is visible. On an
                        // append, both keep their current state.
                        if(isRefresh){
                            courseItems.clear();
                            if(jsonArray == null|jsonArray.length() == 0){
                                headView.setVisibility(View.GONE);
                                relativeLayout.setVisibility(View.VISIBLE);
                            }else{
                                headView.setVisibility(View.VISIBLE);
                                relativeLayout.setVisibility(View.GONE);
                            }
                        }
                        if(jsonArray != null && jsonArray.length()>0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CourseItem courseItem = CourseItem.parseJSON(jsonArray.getJSONObject(i));
                                courseItems.add(courseItem);
                            }
                        }
                    }
                    courseFragmentAdapter.notifyDataSetChanged();
                    // Each total is set only if its key is present, with the yuan sign appended; a
                    // missing key keeps the previous text.
                    if(object.has("totalRevenue")){
                        tvTotalMoney.setText(object.getString("totalRevenue")+"元");
                    }
                    if(object.has("unVested")){
                        tvCommittedMoney.setText(object.getString("unVested")+"元");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The list is redrawn even after a parse error, because it may have been cleared
                // or partly filled before the exception.
                courseFragmentAdapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
            }
            // Runs after every reply that has this tag, whether the code is 0, non-zero or fails
            // to parse, so the pull indicator never stays spinning.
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
     * Ends both the pull-down and the pull-up indicator, because the handlers do not record which
     * one started the request.
     */
    private void onComplete() {
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.onPullUpRefreshComplete();
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the screen; the check keeps the fragment from being
        // registered with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Each time the screen resumes, the list reloads from page 1, replacing whatever was
        // shown.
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is headView, so order rows start at 1 and map to index i-1. For example,
        // tapping the first order (i=1) opens courseItems.get(0).
        if(i>0){
            if (courseItems != null && courseItems.size() > 0) {
                intent = new Intent(getActivity(), CourseOrderdetailActivity.class);
                intent.putExtra("id", courseItems.get(i-1).getId());
                startActivity(intent);
            }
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
        // pageNo is not reset, so the request asks for the page stored after the last reply, and
        // the reply is appended.
        isRefresh=false;
        net();
    }


}
