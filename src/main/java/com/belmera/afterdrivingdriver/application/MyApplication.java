/*
 * Application subclass that, on process start, installs a crash handler, initializes the Baidu map
 * SDK, builds one shared HttpUtils and starts a Baidu LocationClient. The listener keeps only GPS
 * or network fixes in mLocation, and two handler messages read that field. LOCATION uploads the
 * latest fix every 30 s. COMPUTATION samples every 7 s and, while an order is active, adds the
 * step between successive fixes to a running total in metres. getOn, getOff, removeBaiDu and
 * onCreate share order state through the SPUtils keys isDist, longitude, latitude, douDistance and
 * orderdetailId, so a restarted process can resume an order's distance.
 */
package com.belmera.afterdrivingdriver.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.Utils;

import de.greenrobot.event.EventBus;

public class MyApplication extends Application {
    private HttpUtils mHttpUtils;
    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    public static MyApplication app;
    private CrashHandler crashHandler;
    public LocationClient mLocationClient;
    private LocationClientOption option;
    private XutilsRequestService xutilsRequestService;
    private RequestParams requestParams;

    public static Context mContext;
    /**
     * Message codes used as Handler what values; each handled case reposts its own code with its
     * matching delay below.
     */
    private final int LOCATION = 20000;
    private final int COMPUTATION = 30000;
    private final long LOCATION_TIME = 30000;
    private final long COMPUTATION_TIME = 7000;

    public static MyApplication getInstance() {

        return app;
    }

    public HttpUtils getHttpUtil() {
        return mHttpUtils;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        SDKInitializer.initialize(getApplicationContext());
        app = this;
        mContext = this;
        initHttpUtils();
        // Fixes arrive every 5000 ms, so each 7 s distance sample reads a fix at most about 5 s
        // old.
        initBaiDu(5000);
        mHandler.sendEmptyMessageDelayed(LOCATION, LOCATION_TIME);
        Utils.fwrite("定位返回的状态值：61--GPS定位结果____62--定位失败__63-- 网络异常__65定位缓存的结果");
        // If an order was still active when the process last ended, the saved last point is
        // restored so the next sample continues from it. The total itself is reread from storage
        // in computeDistance, so it is not restored here.
        if (SPUtils.getBoolean(getApplicationContext(), "isDist", false)) {
            oldLng = Double.valueOf(SPUtils.getString(getApplicationContext(), "longitude", "0.0"));
            oldLat = Double.valueOf(SPUtils.getString(getApplicationContext(), "latitude", "0.0"));
            mHandler.sendEmptyMessageDelayed(COMPUTATION, COMPUTATION_TIME);
        } else {
            getOff();
        }
    }


    /**
     * Created by a field initializer, so it already exists when initBaiDu registers it and when
     * removeBaiDu unregisters it.
     */
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * 初始化百度地图
     */
    private void initBaiDu(int scanSpan) {
        // computeDistance calls getDistance on this instance, so distance sampling depends on
        // initBaiDu having run.
        distanceUtil = new DistanceUtil();
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.requestLocation();
        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setScanSpan(scanSpan);// 设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开gps
        option.disableCache(false);
        option.setProdName("com.belmera.afterdrivingdriver");// 设置产品线名称
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(true);// 位置一句话描述
        option.setIsNeedLocationPoiList(true);// 设置是否需要POI结果

        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);// 是否模拟位置
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * 销毁定位
     */
    public void removeBaiDu() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(myListener);
            mHandler.removeMessages(LOCATION);
            mHandler.removeMessages(COMPUTATION);
            // A null token removes every pending message, so both timers stop; only getOn restarts
            // COMPUTATION, and LOCATION restarts only in onCreate.
            mHandler.removeCallbacksAndMessages(null);
            // With an order active, the last point and total are persisted so a later onCreate can
            // resume them; otherwise the stored order state is cleared.
            if (SPUtils.getBoolean(getApplicationContext(), "isDist", false)) {
                SPUtils.saveString(getApplicationContext(), "longitude", String.valueOf(oldLng));
                SPUtils.saveString(getApplicationContext(), "latitude", String.valueOf(oldLat));
                SPUtils.saveInt(getApplicationContext(), "douDistance", douDistance);
            } else {
                getOff();
            }

        }
    }

    private void initHttpUtils() {
        mHttpUtils = new HttpUtils();
        // Zero retries with a 15 s timeout: a failed location upload is not resent, and the next
        // attempt is the 30 s LOCATION cycle.
        mHttpUtils.configRequestRetryCount(0);// 配置请求重试次数
        mHttpUtils.configDefaultHttpCacheExpiry(1000);// 配置默认缓存有效期
        mHttpUtils.configRequestThreadPoolSize(4);// 配置能够同时连接的最大HTTP请求数量
        mHttpUtils.configTimeout(15 * 1000);// 配置连接超时
    }

    private int locType;// 定位返回的状态值

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Code 63 is logged as a network exception. Only GPS or network fixes replace
            // mLocation, so any other type is logged and the previous fix is kept.
            locType = location.getLocType();
            if (locType != 63) {
                if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation) {
                    mLocation = location;
                } else {
                    Utils.fwrite("定位返回的状态值：" + locType);
                }
            }else{
                Utils.fwrite("定位返回的状态值TypeNetWorkException：" + locType);
            }
        }
    }

    /**
     * Stays null until the first GPS or network fix arrives; both handler cases check it before
     * use.
     */
    public BDLocation mLocation;
    private boolean isDist;
    private double presentLat;
    private double presentLng;
    /**
     * A zero coordinate means there is no previous point, so the next sample only seeds it.
     */
    private double oldLat;// 上一次获取的经纬度坐标
    private double oldLng;

    private LatLng oldLatlng;
    private LatLng newLatLng;

    private DistanceUtil distanceUtil;

    private int distance;// 行驶的路程(两次获取到的坐标距离)
    /**
     * Held in metres: getOff divides by 1000 to log kilometres.
     */
    private int douDistance;// 当前订单内行驶的公里数

    /**
     * Registers this instance with EventBus on first use, then reads the order flag. With a
     * previous point and an active order, it measures the step in whole metres, adds it to the
     * stored total and saves the result. For example, a 120 m step on a stored 1500 gives 1620.
     * The current point then becomes the previous one, and the next sample is scheduled.
     */
    private void computeDistance(BDLocation location) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        isDist = SPUtils.getBoolean(getApplicationContext(), "isDist", false);
        presentLat = location.getLatitude();
        presentLng = location.getLongitude();
        if (oldLat != 0 && oldLng != 0 && isDist) {
            newLatLng = new LatLng(presentLat, presentLng);
            oldLatlng = new LatLng(oldLat, oldLng);
            distance = (int) distanceUtil.getDistance(oldLatlng, newLatLng);
            // Reloaded from storage each time, so resets made by getOn or getOff and totals saved
            // before a restart take effect here.
            douDistance = SPUtils.getInt(getApplicationContext(), "douDistance", 0);
            // Steps of 400 m or more in one sample are dropped. The previous point still advances
            // below, so a 450 m jump is skipped and not added later.
            if (distance < 400) {
                douDistance = douDistance + distance;
                Utils.fwrite("行驶的路程：" + distance + "当前行驶总路程" + douDistance + "经纬度:--oldlat:" + oldLat + "--oldLng" + oldLng + "--newLat" + presentLat + "--newLng" + presentLng);
                SPUtils.saveInt(getApplicationContext(), "douDistance", douDistance);
            }
        }
        // Advances even when the step was rejected or no order is active, so the first step of a
        // new order is measured from a fresh point.
        oldLat = presentLat;
        oldLng = presentLng;
        mHandler.sendEmptyMessageDelayed(COMPUTATION, COMPUTATION_TIME);
    }

    /**
     * Built by a field initializer, so it is bound to the looper of the thread that constructs the
     * application.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COMPUTATION:
                    if (mLocation != null) {
                        computeDistance(mLocation);
                    } else {
                        // With no fix yet, the previous point is left untouched and sampling
                        // retries after another 7 s.
                        sendEmptyMessageDelayed(COMPUTATION, COMPUTATION_TIME);// 若未获取到定位信息则重新获取

                    }
                    break;
                case LOCATION:
                    if (mLocation != null) {
                        if (mLocation.getLocType() != 63) {
                            if (mLocation.getLocType() == BDLocation.TypeGpsLocation || mLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                                netLocation(mLocation);
                            }
                        }
                    }
                    // Rescheduled whether or not a fix was uploaded, so uploads continue every 30
                    // s until removeBaiDu clears the queue.
                    sendEmptyMessageDelayed(LOCATION, LOCATION_TIME);// 30秒后重新上传地理位置
                    break;
                default:
                    break;
            }
        }

		;
    };

    /**
     * Clears every stored order key: isDist becomes false, the saved point becomes 0.0, the total
     * becomes 0 and orderdetailId becomes empty. The log uses integer division, so 2750 m logs as
     * 2. The in-memory total is left as it is.
     */
    public void getOff() {
        mHandler.removeCallbacksAndMessages(COMPUTATION);

        Utils.fwrite("下车，行驶的路程KM："+String.valueOf(douDistance/1000));
        // 完成订单情况下下车
        SPUtils.saveBoolean(getApplicationContext(), "isDist", false);
        SPUtils.saveString(getApplicationContext(), "longitude", "0.0");
        SPUtils.saveString(getApplicationContext(), "latitude", "0.0");
        SPUtils.saveInt(getApplicationContext(), "douDistance", 0);
        SPUtils.saveString(getApplicationContext(), "orderdetailId", "");

    }

    public static int orderdetailId;

    // 接单上车
    public void getOn(String orderdetailId) {
        // Resets the distance and the last point, in memory and stored; a zero point only seeds
        // the next sample.
        douDistance = 0;
        oldLat = 0;
        oldLng = 0;
        // 已接单上车
        SPUtils.saveBoolean(getApplicationContext(), "isDist", true);
        SPUtils.saveString(getApplicationContext(), "longitude", "0.0");
        SPUtils.saveString(getApplicationContext(), "latitude", "0.0");
        SPUtils.saveInt(getApplicationContext(), "douDistance", 0);
        SPUtils.saveString(getApplicationContext(), "orderdetailId", orderdetailId);
        // Starts the 7 s distance sampling for this order, replacing a pending one.
        mHandler.removeMessages(COMPUTATION);
        mHandler.sendEmptyMessageDelayed(COMPUTATION, COMPUTATION_TIME);
    }

    private String userId;// 手机号码（用户的唯一标识）

    /**
     * Sends the stored userId as phone, plus the fix's longitude and latitude, as a POST form
     * through a new XutilsRequestService tagged TAG_0. An empty phone is sent if no userId is
     * stored.
     */
    private void netLocation(BDLocation location) {
        userId = SPUtils.getString(getApplicationContext(), "userId", "");
        xutilsRequestService = new XutilsRequestService(mContext, TAG_0);
        requestParams = new RequestParams();
        requestParams.addBodyParameter("phone", userId);
        requestParams.addBodyParameter("lng", String.valueOf(location.getLongitude()));
        requestParams.addBodyParameter("lat", String.valueOf(location.getLatitude()));
        xutilsRequestService.requestPostForm("https://api.example/cloue-api/driver/location/uploadLocation.html", requestParams);
    }

    private final String TAG_0 = "MYAPPLICATION_0";
    private final String TAG_1 = "MYAPPLICATION_1";


    /**
     * EventBus delivers these events only after computeDistance has registered this instance; both
     * handlers are empty.
     */
    public void onEventMainThread(CommonBeanModel object) {
    }

    public void onEventMainThread(ErrorMsg object) {
    }
}
