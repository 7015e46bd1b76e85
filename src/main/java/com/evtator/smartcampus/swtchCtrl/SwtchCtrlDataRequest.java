/*
 * Runs the switch-control HTTP calls on Volley. Each public method builds its query with params,
 * turns it into a command URL with makeCmdUrl and passes it to get. get sends a GET carrying the
 * session cookie on the app's shared queue and sends errors to the same listener as null. Results
 * come back through one PwrStaticsDataListener callback for each kind of query. Static fields hold
 * state that several screens share: the tree root, a refresh flag and a month cache. These methods
 * add to the cache but never clear it.
 */
package com.evtator.smartcampus.swtchCtrl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.smartcampus.swtchCtrl.treeAdapter.DataBean;
import com.evtator.utils.BaiscUrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The switch-control data shared by its screens: the tree of groups and terminals, and the
 * energy queries and limits of one switch.
 */
public class SwtchCtrlDataRequest {
    /** Root of the switch tree; its children are the rows of the terminals. */
    public static DataBean ctrlBean;
    /** Set when a screen changed a terminal's settings, so the list reloads. */
    public static boolean shouldRefresh = false;
    /** Month answers by terminal and switch, kept while the statistics screen is open. */
    public static Map<String, KwhMonthDayRootClass> monthDataCache = new HashMap<>();

    /**
     * Each query method calls only its own callback, so a caller using one query can leave the
     * other two empty.
     */
    public interface PwrStaticsDataListener {
        void onParamUpdate(boolean success);

        void onMonthDataGet(KwhMonthDayRootClass data);

        void onDayDataGet(KwhMonthDayRootClass data);
    }

    /** The energy used each month; an answer that failed has no datas. */
    public static void getKwhQueryMonthUrl(String terminalId, int swtch, final PwrStaticsDataListener listener) {
        // The key is terminal and switch joined by an underscore, so terminal "T1" switch 2 gives
        // "T1_2"; the month is not part of it.
        final String key = terminalId + "_" + swtch;
        KwhMonthDayRootClass cached = monthDataCache.get(key);
        // A cache hit answers at once, before this method returns, while a miss answers later from
        // the request queue.
        if (cached != null) {
            listener.onMonthDataGet(cached);
            return;
        }
        get(BaiscUrlUtils.makeCmdUrl("/swtch/kwh/month.htm", params(terminalId, swtch)), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The null from a failed request still goes to the constructor, so the listener
                // always gets an object, never null.
                KwhMonthDayRootClass data = new KwhMonthDayRootClass(response);
                // Only answers with code 0 are cached, so after a failure the next call goes back
                // to the network instead of replaying the failure.
                if (data.getCode() == 0 && response != null) {
                    monthDataCache.put(key, data);
                }
                listener.onMonthDataGet(data);
            }
        });
    }

    /** The energy used each day of the month (yyyy-MM). */
    public static void getKwhQueryDayUrl(String terminalId, int swtch, String month, final PwrStaticsDataListener listener) {
        Map<String, String> map = params(terminalId, swtch);
        // month is sent as given. Day answers are never cached, so every call makes a request.
        BaiscUrlUtils.addParam(map, "month", month);
        get(BaiscUrlUtils.makeCmdUrl("/swtch/kwh/day.htm", map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onDayDataGet(new KwhMonthDayRootClass(response));
            }
        });
    }

    /**
     * Sets a switch's energy and power limits (-1 when not given) and whether reaching each cuts
     * it off (1) or not (0).
     */
    public static void updateKwhParam(String terminalId, int swtch, boolean allSwtchs, float kwhThreshold,
                                      float pwrThreshold, int autoCutOffKwh, int autoCutOffPwr,
                                      final PwrStaticsDataListener listener) {
        Map<String, String> map = params(terminalId, swtch);
        // The flag goes out as "1" or "0" and the numbers through String.valueOf, so a limit of
        // -1f is sent as "-1.0" and 2.5f as "2.5".
        BaiscUrlUtils.addParam(map, "all", allSwtchs ? "1" : "0");
        BaiscUrlUtils.addParam(map, "kwhThreshold", String.valueOf(kwhThreshold));
        BaiscUrlUtils.addParam(map, "pwrThreshold", String.valueOf(pwrThreshold));
        BaiscUrlUtils.addParam(map, "autoCutOffKwh", String.valueOf(autoCutOffKwh));
        BaiscUrlUtils.addParam(map, "autoCutOffPwr", String.valueOf(autoCutOffPwr));
        get(BaiscUrlUtils.makeCmdUrl("/swtch/kwh/param.htm", map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success needs a non-null answer with code 0; a missing code reads as -1 and
                // counts as failure.
                listener.onParamUpdate(response != null && response.optInt("code", -1) == 0);
            }
        });
    }

    /**
     * Every query starts from terminalId and swtch; callers add their own keys to the returned
     * map.
     */
    private static Map<String, String> params(String terminalId, int swtch) {
        Map<String, String> map = new HashMap<>();
        BaiscUrlUtils.addParam(map, "terminalId", terminalId);
        BaiscUrlUtils.addParam(map, "swtch", String.valueOf(swtch));
        return map;
    }

    /** A failed request answers null. */
    private static void get(String url, final Response.Listener<JSONObject> listener) {
        // Because the error path calls the success listener, each request gives exactly one
        // callback whether it worked or not.
        CookieJsonRequest request = new CookieJsonRequest(Request.Method.GET, url, null, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onResponse(null);
                    }
                });
        // The cookie is read when the request is built, so the current login session goes with
        // each call.
        request.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(request);
    }
}
