/*
 * Lets the user pick a car brand and then, one level down, a car type, handing both back to
 * whoever started this screen. A single form POST asks for page 1 of the brand list. The reply
 * arrives as an EventBus event; the handlers act only on events whose tag equals TAG_0, the same
 * tag given to the request service, so replies meant for other screens are ignored. Parsed
 * sections fill a pinned-header list, and tapping a brand opens ChosenCarTypeActivity for a
 * result. When that result is OK, this screen copies it into its own result and closes, so the
 * caller gets brand and car type in one step.
 */
package com.belmera.afterdrivingdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.StickyListHeaders.PinnedHeaderListView;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.adapter.ChosenBrandAdapter;
import com.belmera.afterdrivingdriver.model.BrandListItem;
import com.belmera.afterdrivingdriver.model.ChosenBrandItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择品牌
 */
public class ChosenBrandActivity extends BaseActivity implements View.OnClickListener {
    //TAG
    private final String TAG_0 = "CHOSENBRANDACTIVITY_0";

    /**
     * Request code for ChosenCarTypeActivity; onActivityResult acts only on replies that carry it.
     */
    private final int REQUESTCODE = 2000;

    private RelativeLayout rlLeft;
    private ImageView ivLeft;
    private TextView tvLeft;
    private TextView tvTitle;
    private RelativeLayout rlRight;
    private TextView tvRight;

    private PinnedHeaderListView pinnedHeaderListView;
    private LinearLayout layoutLoading;

    /**
     * Shared by two paths: it holds the intent that launches the car-type screen, and later the
     * result sent back to this screen's caller.
     */
    private Intent intent;
    //数据列表
    private List<ChosenBrandItem> chosenBrandItems;
    //适配器
    private ChosenBrandAdapter chosenBrandAdapter;
    /**
     * Brands of the section tapped last; each item tap overwrites it.
     */
    private List<BrandListItem> brandListItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chosen_brand_activtiy);

        initView();
        initListener();
        initData();
        initNet();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs each time the car-type screen closes, so the check keeps the same
        // subscriber from being registered a second time.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here ends event delivery, so no handler touches views of a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化view
     */
    private void initView() {
        //头布局
        rlLeft = (RelativeLayout) findViewById(R.id.layout_title_rl_left);
        ivLeft = (ImageView) findViewById(R.id.layout_title_iv_left);
        tvLeft = (TextView) findViewById(R.id.layout_title_tv_left);
        tvTitle = (TextView) findViewById(R.id.layout_title_tv_title);
        rlRight = (RelativeLayout) findViewById(R.id.layout_title_rl_right);
        tvRight = (TextView) findViewById(R.id.layout_title_tv_right);

        pinnedHeaderListView = (PinnedHeaderListView) findViewById(R.id.chosen_brand_pinnedHeaderListView);
        layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        rlLeft.setOnClickListener(this);
        pinnedHeaderListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // Both indexes come from the pinned list and are checked against the parsed data
                // before use. For example, with 3 sections a tap on section 3 does nothing, and so
                // does position 5 in a section that has 5 brands.
                if (chosenBrandItems != null && section < chosenBrandItems.size()) {
                    brandListItems = chosenBrandItems.get(section).getBrandList();
                    if (brandListItems != null && position < brandListItems.size()) {
                        intent = new Intent(getApplicationContext(), ChosenCarTypeActivity.class);
                        // brandId and brandName are read by ChosenCarTypeActivity under these
                        // exact keys; brandName also comes back from it in the result.
                        intent.putExtra("brandId", brandListItems.get(position).getId());
                        intent.putExtra("brandName", brandListItems.get(position).getName());
                        startActivityForResult(intent, REQUESTCODE);
                    }
                }

            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //头布局
        rlLeft.setVisibility(View.VISIBLE);
        ivLeft.setBackgroundResource(R.mipmap.fh_left);
        tvLeft.setText("返回");
        tvTitle.setText("品牌");
        rlRight.setVisibility(View.INVISIBLE);

        // The loading view stays visible until the success or error handler hides it.
        layoutLoading.setVisibility(View.VISIBLE);

        // Created empty before the request, so the reply handler only has to append parsed
        // sections.
        chosenBrandItems = new ArrayList<>();
    }

    /**
     * 网络请求
     */
    private void initNet() {
        XutilsRequestService xutilsRequestService = new XutilsRequestService(mContext, TAG_0);
        RequestParams requestParams = new RequestParams();
        // Only page 1 is requested, and nothing here asks for a later page.
        requestParams.addBodyParameter("pageNo", "1");
        xutilsRequestService.requestPostForm("http://server.example/cloue-api/user/brand/biggerBrands.html", requestParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_rl_left:
                finish();
                break;
        }
    }

    /**
     * 网络返回
     * post回调
     *
     * @param commonBeanModel
     */
    public void onEventMainThread(CommonBeanModel commonBeanModel) {
        // Events for other tags or null events fall through untouched, and the loading view stays
        // as it is.
        if (commonBeanModel != null && TAG_0.equals(commonBeanModel.getTag())) {
            // Hidden before parsing, so the loading view also goes away when parsing fails.
            layoutLoading.setVisibility(View.GONE);

            String strBean = commonBeanModel.getBean();
            try {

                JSONObject jsonObject = new JSONObject(strBean);
                // A reply without "brands" leaves the list with no adapter and shows no message.
                if (jsonObject.has("brands")) {
                    String brands = jsonObject.getString("brands");
                    JSONArray jsonArray = new JSONArray(brands);
                    // An empty array also ends without an adapter. The adapter is built only after
                    // every section has parsed, so the first row the list shows already has
                    // complete data.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ChosenBrandItem chosenBrandItem = ChosenBrandItem.parseJSON(jsonArray.getJSONObject(i));
                            chosenBrandItems.add(chosenBrandItem);
                        }
                        //适配器初始化
                        chosenBrandAdapter = new ChosenBrandAdapter(getApplicationContext(), chosenBrandItems);
                        pinnedHeaderListView.setAdapter(chosenBrandAdapter);
                    }
                }

            } catch (JSONException e) {
                // If parsing fails partway, the items added so far stay in the list. No adapter is
                // set, and the error is shown.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "数据解析错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 网络失败返回
     *
     * @param object
     */
    public void onEventMainThread(ErrorMsg object) {
        // Same tag filter as the success handler; the error text from the event is shown as it
        // comes.
        if (object != null && TAG_0.equals(object.getTag())) {
            layoutLoading.setVisibility(View.GONE);

            Toast.makeText(getApplicationContext(), object.getErrorString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled car-type screen leaves this screen open, so the user can pick another brand.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE:
                    // The result is rebuilt from the child's extras under the same three keys.
                    // CarTypeId becomes 0 if the child sent none.
                    intent = new Intent();
                    intent.putExtra("brandName", data.getStringExtra("brandName"));
                    intent.putExtra("CarTypeId", data.getIntExtra("CarTypeId", 0));
                    intent.putExtra("CarTypeName", data.getStringExtra("CarTypeName"));
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }
}
