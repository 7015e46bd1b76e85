/*
 * Sends a POST form request through the application's shared Volley queue, carrying the cookie
 * stored by HttpClientDownloader, and turns the JSON reply into toasts and callback calls. The
 * reply's "code" field picks the outcome: 0 is success, -2 sends the user back to login as an
 * invalid session, and any other value is a failure reported with the reply's "msg". Network
 * errors and exceptions while handling the reply also end in failed. The callback and both message
 * strings may be null.
 */
package com.evtator.smartcampus.utils;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.widgets.Toast;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class RequestHelper {


    /**
     * Receives the outcome of a request; which method runs depends on the reply's code or on a
     * network error.
     */
    public interface RequestCallback{
        void success(JSONObject object);
        void failed(String msg);
        void sessionInvalid();
    }

    public static void addCookieJsonRequest(final Activity activity, final String url, final List<NameValuePair> nameValuePairList,
                                            final String failed, final String faliedToastMsg, final RequestCallback callback){
        // With a null activity nothing is queued, so the callback is never called.
        if(activity==null) return;
        final CookieJsonRequest request = new CookieJsonRequest(Request.Method.POST,url,nameValuePairList,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogHelper.d("response:"+response.toString());
                        try{
                            // getInt throws if "code" is missing or not numeric, which sends
                            // handling to the catch block and reports failed.
                            if (0==response.getInt("code")) {
                                // On success the string passed as failed is the one shown, and
                                // only when it is not null.
                                if(failed!=null)
                                    Toast.makeText(activity,failed,1500).show();

                                if(callback!=null)
                                    callback.success(response);

                            }else if (-2==response.getInt("code")) {
                                // Login redirection happens before the toast and the callback, so
                                // sessionInvalid runs after the return to login has been started.
                                InfoReleaseApplication.returnToLogin(activity);

                                if(faliedToastMsg!=null)
                                    Toast.makeText(activity,faliedToastMsg,1500).show();

                                if(callback!=null)
                                    callback.sessionInvalid();
                            }else {
                                // Unlike the other branches, this toast is shown without a null
                                // check, using the server's message.
                                Toast.makeText(activity,response.optString("msg"),1500).show();

                                if(callback!=null)
                                    callback.failed(response.optString("msg"));

                            }

                        }catch(Exception e){
                            // This also catches exceptions thrown by the callbacks, so failed can
                            // follow an earlier success call.
                            if(faliedToastMsg!=null)
                                Toast.makeText(activity,faliedToastMsg,1500).show();
                            if(callback!=null)
                                callback.failed(e.getMessage());
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The toast depends on showNetWorkFailed returning true, but the callback is told
                // of the failure either way.
                if(InfoReleaseApplication.showNetWorkFailed(activity)){
                    if(faliedToastMsg!=null)
                        Toast.makeText(activity,faliedToastMsg,1500).show();
                }
                if(callback!=null)
                    callback.failed(error.getMessage());


            }
        });
        // The cookie is set before the request is queued, since the queue may send it right away.
        request.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(request);
    }
}
