/*
 * Polls the server for one student's position in a two-step loop: requestLocation asks the server
 * to start locating and waits the number of seconds its reply gives, then getLocationResult
 * fetches the result and schedules the next requestLocation ten seconds later. Both requests carry
 * the shared session cookie and go on the application's shared request queue. A reply code of 0
 * keeps the loop going, -2 sends the user back to login, and any other code or a network error
 * shows a message and ends the loop. The isDestroy flag, set in onDestroy, stops any pending step
 * from sending again.
 */
package com.evtator.smartcampus.family;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.smartcampus.view.VoiceWaveView;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentLocationActivity extends CustomTitleActivity {

    /**
     * Student passed in under MyBundleName.STUDENT_BEAN; its sid picks which student both requests
     * ask about.
     */
    private StudentBean mStudent;

    /**
     * Entries parsed from the latest result reply; cleared at the start of every reply so only the
     * newest batch is kept, and only index 0 is examined.
     */
    private List<StudentLocationBean> locationBeans = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Loading animation started in initView and hidden once a result arrives or a step ends the
     * loop.
     */
    private VoiceWaveView loadRippleView;

    private boolean isFirstLoc = true;
    /**
     * Set in onDestroy; both request methods return early when it is true, so delayed steps posted
     * before the activity closed send nothing.
     */
    private boolean isDestroy = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_student_location_layout);

        Intent intent = getIntent();
        mStudent =  (StudentBean) intent.getSerializableExtra(MyBundleName.STUDENT_BEAN);

        initView();
    }

    private void initView() {
        initTitleBar("定位查询");
        setTitleBackground(getResources().getDrawable(com.evtator.scanner.R.drawable.shape_blue_gradient));
        setMoveBackEnable(false);
        loadRippleView = (VoiceWaveView) findViewById(R.id.load_ripple_view);
        // Animation starts before the first request so progress shows during the server-given
        // wait.
        loadRippleView.setStartAnim();
        initData();
    }

    private void initData() {
        requestLocation();
    }

    /**
     * 请求学生最新的定位信息
     */
    private void requestLocation() {
        // Guard that ends the polling loop once the activity is destroyed.
        if(isDestroy){
            return;
        }

        String urlString = SmartCampusUrlUtils.getLocationStudentUrl(mStudent.sid);
        LogHelper.d("requestLocation :  \n" + "urlString="+urlString);
        CookieJsonRequest jsonRequest = new CookieJsonRequest(Request.Method.POST, urlString, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogHelper.d("requestLocation : "+"\n" + "response=" + response);
                        // optInt gives 0 when "code" is absent, so a reply without it is handled
                        // like success.
                        int code = response.optInt("code");
                        if (code == 0) {
                            // delaytime is in seconds: for example 5 becomes a 5000 ms wait before
                            // the result is fetched; if absent it is 0 and the fetch is posted at
                            // once.
                            int delaytime = response.optInt("delaytime");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getLocationResult();
                                }
                            },delaytime*1000);
                        } else if (code == -2) {
                            // Session no longer accepted: stop the animation and return to the
                            // login screen; no further request is scheduled.
                            loadRippleView.setVisibility(View.GONE);
                            InfoReleaseApplication.returnToLogin(StudentLocationActivity.this);
                        } else {
                            loadRippleView.setVisibility(View.GONE);
                            LogHelper.e("requestLocation : " + response.optString("msg"));
                            Toast.makeText(StudentLocationActivity.this, response.optString("msg"), 3000).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure ends the loop; nothing schedules another request.
                loadRippleView.setVisibility(View.GONE);
                Toast.makeText(StudentLocationActivity.this, "定位失败，数据异常", 3000).show();
                LogHelper.e("requestLocation : sorry,Error");
            }
        },30000);
        // Attaches the downloader's session cookie so the server sees the logged-in user.
        jsonRequest.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(jsonRequest);
    }
    /**
     * 获取最新的定位信息
     */
    private void getLocationResult() {
        if(isDestroy){
            return;
        }

        String urlString = SmartCampusUrlUtils.getStudentLocationInfoUrl(mStudent.sid);
        LogHelper.d("getLocationResult :  \n" + "urlString="+urlString);
        CookieJsonRequest jsonRequest = new CookieJsonRequest(Request.Method.POST, urlString, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogHelper.d("getLocationResult : "+"\n" + "response=" + response);
                        // Cleared before the code is checked, so an error reply also leaves the
                        // list empty.
                        locationBeans.clear();
                        loadRippleView.setVisibility(View.GONE);
                        int code = response.optInt("code");
                        if (code == 0) {
                            JSONArray array = response.optJSONArray("datas");
                            // A missing or non-array "datas" yields no entries and leads to the
                            // failure toast below.
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = (JSONObject) array.opt(i);
                                    StudentLocationBean locationBean = new StudentLocationBean(object);
                                    locationBeans.add(locationBean);
                                }
                            }
                            if (locationBeans.size() > 0) {
                                // optDouble gives NaN for a missing lat or lon, and NaN > 0 is
                                // false, so missing, zero or negative coordinates all fall through
                                // to the address branch.
                                if (locationBeans.get(0).lat > 0 && locationBeans.get(0).lon > 0) {
                                    Log.d("run", "经度：" + locationBeans.get(0).lat + "     纬度：" + locationBeans.get(0).lon);
                                } else {
                                    // optString turns a JSON null into the text "null", so that
                                    // text is treated the same as an empty address.
                                    if (locationBeans.get(0).location!=null&&!locationBeans.get(0).location.isEmpty()&&!locationBeans.get(0).location.equals("null")) {
                                        try {
                                            // The address text is handed to LocationUtil for a
                                            // coordinate lookup; an exception thrown here shows
                                            // the same failure toast as the other branches.
                                            new LocationUtil().getCoordinate(locationBeans.get(0).location, new LocationUtil.onCoordinateListener() {
                                                @Override
                                                public void onCoordinate(double[] doubles) {

                                                }
                                            });
                                        } catch (Exception e) {
                                            Toast.makeText(StudentLocationActivity.this, "定位失败，数据异常", 3000).show();
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(StudentLocationActivity.this, "定位失败，数据异常", 3000).show();
                                    }
                                }
                            } else {
                                Toast.makeText(StudentLocationActivity.this, "定位失败，数据异常", 3000).show();
                            }
                            // Scheduled after every code-0 reply, whether or not a usable position
                            // was found, so polling restarts every ten seconds until onDestroy
                            // sets isDestroy.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestLocation();
                                }
                            },10000);
                        } else if (code == -2) {
                            // The animation was already hidden above, so only the redirect to
                            // login is needed here.
                            InfoReleaseApplication.returnToLogin(StudentLocationActivity.this);
                        } else {
                            LogHelper.e("getLocationResult : " + response.optString("msg"));
                            Toast.makeText(StudentLocationActivity.this, response.optString("msg"), 3000).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadRippleView.setVisibility(View.GONE);
                Toast.makeText(StudentLocationActivity.this, "定位失败，数据异常", 3000).show();
                LogHelper.e("getLocationResult : sorry,Error");
            }
        },30000);
        jsonRequest.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(jsonRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is read only at the start of the two request methods; replies already in flight
        // still run their listeners.
        isDestroy = true;
    }
}
