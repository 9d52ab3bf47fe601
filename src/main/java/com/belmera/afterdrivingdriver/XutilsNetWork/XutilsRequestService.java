/*
 * Sends form POSTs, multipart POSTs and file downloads through the application's shared xUtils
 * HttpUtils, and reports each outcome as an EventBus event instead of a return value. Form and
 * multipart replies are parsed as JSON. A code of 0 becomes a CommonBeanModel holding the raw
 * body, and any other code, a missing code or unparseable text becomes an ErrorMsg. Downloads post
 * CommonBeanModel events for both progress and completion, told apart by the loading flag. Each
 * posted event carries the tag given at construction, which is how a subscriber picks its own
 * replies out of the shared default bus.
 */
package com.belmera.afterdrivingdriver.XutilsNetWork;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.application.MyApplication;
import com.belmera.afterdrivingdriver.utils.UtilityVolley.VolleyErrorHelper;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method starts an asynchronous call and returns at once, so a caller must already be
 * registered on EventBus to see the result.
 */
public class XutilsRequestService {


    /**
     * Used only to build failure texts through VolleyErrorHelper.
     */
    private Context context;

    //xutils网络请求类
    private HttpUtils httpUtils = null;
    //标签，eventbus进行数据通信
    private String tag;

    /**
     * Without a tag every event is posted with a null tag, so subscribers that compare their own
     * constant with equals will ignore it.
     */
    public XutilsRequestService(Context context) {
        this.context = context;
        // All instances share the one HttpUtils held by MyApplication, so its settings apply to
        // every request made here.
        httpUtils = MyApplication.getInstance().getHttpUtil();
    }
    /**
     * Delegates to the one-argument constructor first, so the shared HttpUtils is set before the
     * tag.
     */
    public XutilsRequestService(Context context, String tag){
        this(context);
        this.tag = tag;
    }
    /**
     * 请求表单
     * @param url
     * @param requestParams
     */
    public void requestPostForm(String url, RequestParams requestParams){
        // The callback runs later, and the outcome reaches subscribers only through the events
        // posted inside it.
        httpUtils.send(HttpRequest.HttpMethod.POST, url,
                requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                          try {
                              // A body that is not a JSON object throws JSONException and ends in
                              // the catch branch below.
                              JSONObject jsonObject = new JSONObject(responseInfo.result);
                              if(jsonObject.has("code")){
                                 // getInt also throws JSONException when code is present but not
                                 // numeric, which likewise ends in the catch branch.
                                 switch (jsonObject.getInt("code")){
                                     case 0://正常获取服务器数据
                                         CommonBeanModel commonBeanModel = new CommonBeanModel();
                                         commonBeanModel.setCode(jsonObject.getInt("code"));
                                         commonBeanModel.setTag(tag);
                                         // The bean is the whole raw response string, not a parsed
                                         // object, so subscribers must parse it again themselves.
                                         commonBeanModel.setBean(responseInfo.result);
                                         EventBus.getDefault().post(commonBeanModel);
                                         break;
                                     // Code 5 always gives the fixed maintenance text, even if the
                                     // reply carries a desc field.
                                     case 5://服务器错误
                                         ErrorMsg errorMsg1 = new ErrorMsg("服务器维护中,请稍后重试...");
                                         errorMsg1.setTag(tag);
                                         EventBus.getDefault().post(errorMsg1);
                                         break;
                                     default:
                                         // For any code other than 0 or 5, the server's desc text
                                         // is shown when present. For example, code 2 with a desc
                                         // yields an ErrorMsg holding that desc.
                                         if(jsonObject.has("desc")){ //错误信息提示
                                             ErrorMsg errorMsg = new ErrorMsg(jsonObject.getString("desc"));
                                             errorMsg.setTag(tag);
                                             EventBus.getDefault().post(errorMsg);
                                         }else{ //服务器错误
                                             ErrorMsg errorMsg2 = new ErrorMsg("服务器维护中,请稍后重试...");
                                             errorMsg2.setTag(tag);
                                             EventBus.getDefault().post(errorMsg2);
                                         }
                                         break;
                                 }
                              }else{ //返回数据缺少code字段
                                  // A reply without a code field is handled like a server error
                                  // and gets the same fixed maintenance text.
                                  ErrorMsg errorMsg1 = new ErrorMsg("服务器维护中,请稍后重试...");
                                  errorMsg1.setTag(tag);
                                  EventBus.getDefault().post(errorMsg1);
                              }
                          } catch (JSONException e) {
                              e.printStackTrace();
                              // Parse failures get their text from VolleyErrorHelper rather than a
                              // fixed string.
                              ErrorMsg errorMsg = new ErrorMsg(VolleyErrorHelper.getMessage(e, context));
                              errorMsg.setTag(tag);
                              EventBus.getDefault().post(errorMsg);
                          }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Transport-level failures, such as no connection or a non-success HTTP
                        // status, arrive here rather than in onSuccess.
                        ErrorMsg errorMsg = new ErrorMsg(VolleyErrorHelper.getMessage(e, context));
                        errorMsg.setTag(tag);
                        EventBus.getDefault().post(errorMsg);

                    }
                });
    }

    /**
     * 提交文件
     * @param url
     * @param requestParams
     * @param entity
     */
    public void requestPostFile(String url, RequestParams requestParams, MultipartEntity entity){
        // A null parameter set is replaced so that the multipart entity always has a holder.
        if(requestParams==null){
            requestParams = new RequestParams();
        }
        // The multipart entity becomes the request body carried by these parameters.
        requestParams.setBodyEntity(entity);

        httpUtils.send(HttpRequest.HttpMethod.POST, url,
                requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                           // Created for every reply but posted only when the code is 0.
                           CommonBeanModel commonBeanModel = new CommonBeanModel();
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            if(jsonObject.has("code")){
                                switch (jsonObject.getInt("code")){
                                    case 0://正常获取服务器数据
                                        commonBeanModel.setCode(jsonObject.getInt("code"));
                                        commonBeanModel.setTag(tag);
                                        commonBeanModel.setBean(responseInfo.result);
                                        EventBus.getDefault().post(commonBeanModel);
                                        break;
                                    case 5://服务器错误
                                        ErrorMsg errorMsg1 = new ErrorMsg("服务器维护中，请稍后重试...");
                                        errorMsg1.setTag(tag);
                                        EventBus.getDefault().post(errorMsg1);
                                        break;
                                    default:
                                        if(jsonObject.has("desc")){ //错误信息提示
                                            ErrorMsg errorMsg = new ErrorMsg(jsonObject.getString("desc"));
                                            errorMsg.setTag(tag);
                                            EventBus.getDefault().post(errorMsg);
                                        }else{ //服务器错误
                                            ErrorMsg errorMsg2 = new ErrorMsg("服务器维护中，请稍后重试...");
                                            errorMsg2.setTag(tag);
                                            EventBus.getDefault().post(errorMsg2);
                                        }
                                        break;
                                }
                            }else{ //返回数据缺少code字段
                                // Unlike requestPostForm, a missing code here gives its own fixed
                                // text rather than the maintenance text.
                                ErrorMsg errorMsg1 = new ErrorMsg("数据异常");
                                errorMsg1.setTag(tag);
                                EventBus.getDefault().post(errorMsg1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures here also use a fixed text instead of the
                            // VolleyErrorHelper message used by requestPostForm.
                            ErrorMsg errorMsg1 = new ErrorMsg("数据解析错误");
                            errorMsg1.setTag(tag);
                            EventBus.getDefault().post(errorMsg1);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ErrorMsg errorMsg = new ErrorMsg(VolleyErrorHelper.getMessage(e, context));
                        errorMsg.setTag(tag);
                        EventBus.getDefault().post(errorMsg);

                    }
                });
    }

    /**
     * 从服务器下载文件
     * @param url
     * @param target
     * @param requestParams
     */
    public void downloadFile(String url, String target, RequestParams requestParams, boolean autoResume, boolean autoRename){
        // The autoResume and autoRename flags are passed straight to HttpUtils.download, and
        // target is the local path the file is written to.
        httpUtils.download(url, target, requestParams, autoResume,autoRename, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                   CommonBeanModel commonBeanModel = new CommonBeanModel();
                   commonBeanModel.setTag(tag);
                   // On completion the bean is the saved file's absolute path, and loading true
                   // marks this event as the final one.
                   commonBeanModel.setBean(responseInfo.result.getAbsolutePath());
                   commonBeanModel.setLoading(true);
                   EventBus.getDefault().post(commonBeanModel);
            }
            @Override
            public void onFailure(HttpException e, String s) {
                  // Download failures are reported the same way as failed POSTs.
                  ErrorMsg errorMsg = new ErrorMsg(VolleyErrorHelper.getMessage(e, context));
                  errorMsg.setTag(tag);
                  EventBus.getDefault().post(errorMsg);

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                   CommonBeanModel commonBeanModel = new CommonBeanModel();
                   commonBeanModel.setTag(tag);
                   // The bean holds the integer percentage as text, for example current 512 of
                   // total 2048 gives "25%". An unknown total (0) shows "0%".
                   commonBeanModel.setBean((total > 0 ? (current*100)/total : 0)+"%");
                   // loading false marks a progress event, so subscribers must check this flag
                   // before treating the bean as a file path.
                   commonBeanModel.setLoading(false);
                   EventBus.getDefault().post(commonBeanModel);

            }
        });
    }






}
