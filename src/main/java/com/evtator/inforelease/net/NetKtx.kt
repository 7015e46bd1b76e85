/*
 * Builds Volley requests and queues them on the shared queue that Net owns, adding caching, cookie
 * attachment and handling of the JSON "code" field. Every getJson, getString and getRequest
 * overload fills a Net.Config and ends in getRequest(config). That method asks the one LocalCache
 * for a stored response, may hand it to the listeners at once, then queues a CachedStringRequest
 * whose reply is sorted into success, re-login or error. getJsonWithoutSession is a separate path
 * that uses CookieJsonRequest and treats code 0 as success. Server codes -2 and -3, and
 * reloadCookie, start Net's background login.
 */
package com.evtator.inforelease.net

import android.content.Context
import android.util.Log
import android.util.Pair
import com.android.volley.NetworkError
import com.android.volley.Request
import com.android.volley.Request.Priority
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.blankj.utilcode.util.Utils
import com.evtator.inforelease.HttpClientDownloader
import com.evtator.inforelease.R
import com.evtator.inforelease.net.Net.ErrorListener
import com.evtator.inforelease.net.Net.JSONObjectListener
import com.evtator.inforelease.net.Net.JsonListener
import com.evtator.inforelease.net.Net.StringListener
import com.evtator.inforelease.plan.create.velloyExpand.CachedStringRequest
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest
import com.evtator.inforelease.plan.create.velloyExpand.MultiPartStringRequest
import com.evtator.inforelease.util.FileRequest
import com.evtator.inforelease.util.PLog
import com.evtator.inforelease.util.ToastUtils
import org.apache.http.NameValuePair
import org.json.JSONException
import org.json.JSONObject
import java.io.File

object NetKtx {
    /**
     * Resolved on first use, so Net.getInstance() is not called until a request is made;
     * mRequestQueue is read through this instance.
     */
    private val net: Net by lazy { Net.getInstance() }

    private val mContext by lazy { Utils.getApp() }

    private val mRequestQueue: RequestQueue by lazy { net.requestQueue }

    /**
     * A single cache instance is shared by every request built here and is passed into each
     * CachedStringRequest, so lookups and stored responses go through the same object.
     */
    private val cacheObj: LocalCache by lazy { LocalCache() }


    /**
     * Used when the server answers with code -2 or -3, and by reloadCookie; the failed request
     * itself is not resent here.
     */
    private fun backgroundLoginIn(){
        net.backgroundLoginIn()

    }


    /**
     * Splits the combined JsonListener into the separate success and error listeners that Config
     * carries, and passes retryCount to the Config constructor. Each optional argument overrides
     * the Config value only when it is non-null, so null keeps whatever default Config sets.
     */
    fun getRequest(
        url: String,
        retryCount : Int,
        params: List<NameValuePair>?,
        showErrorToast: Boolean? = null,
        successCode: Int? = null,
        method: Int? = null,
        priority: Priority? = null,
        shouldCache: Boolean? = null,
        jsonAndErrorListener: JsonListener?
    ):CachedStringRequest {
        val config = Net.Config(url,params,retryCount)
        config.jsonObjectListener = object :Net.JSONObjectListener{
            override fun onSuccess(rsp: JSONObject?) {
                jsonAndErrorListener?.onSuccess(rsp)
            }
        }
        config.errorListener = object :Net.ErrorListener{
            override fun onError(error: String?) {
                jsonAndErrorListener?.onError(error)
            }
        }

        if (showErrorToast != null) config.showErrorToast = showErrorToast
        if (successCode != null) config.successCode = successCode
        if (method != null) config.method = method
        if (priority != null) config.priority = priority
        if (shouldCache != null) config.shouldCache = shouldCache
        return getRequest(config)
    }



    /**
     * Same as the overload above, but the Config is built without a retry count, so Config's own
     * retry setting applies.
     */
    fun getRequest(
        url: String,
        params: List<NameValuePair>?,
        showErrorToast: Boolean? = null,
        successCode: Int? = null,
        method: Int? = null,
        priority: Priority? = null,
        shouldCache: Boolean? = null,
        jsonAndErrorListener: JsonListener?
    ):CachedStringRequest {
        val config = Net.Config(url,params)
        config.jsonObjectListener = object :Net.JSONObjectListener{
            override fun onSuccess(rsp: JSONObject?) {
                jsonAndErrorListener?.onSuccess(rsp)
            }
        }
        config.errorListener = object :Net.ErrorListener{
            override fun onError(error: String?) {
                jsonAndErrorListener?.onError(error)
            }
        }

        if (showErrorToast != null) config.showErrorToast = showErrorToast
        if (successCode != null) config.successCode = successCode
        if (method != null) config.method = method
        if (priority != null) config.priority = priority
        if (shouldCache != null) config.shouldCache = shouldCache
        return getRequest(config)
    }




    // ########## 入口 ##########
    fun getRequest(
        url: String,
        params: List<NameValuePair>?,
        showErrorToast: Boolean? = null,
        successCode: Int? = null,
        method: Int? = null,
        priority: Priority? = null,
        shouldCache: Boolean? = null,
        jsonListener: JSONObjectListener? = null,
        updateListener: StringListener? = null,
        stringListener: StringListener? = null,
        updateErrorListener: ErrorListener? = null,
        errorListener: ErrorListener? = null

    ):CachedStringRequest {
        // Listeners are copied as given, including the update pair, which getRequest(config) uses
        // only when a cached response is delivered first.
        val config = Net.Config(url,params)
        config.stringListener = stringListener
        config.errorListener = errorListener
        config.jsonObjectListener = jsonListener
        config.updateListener = updateListener
        config.updateErrorListener = updateErrorListener

        if (showErrorToast != null) config.showErrorToast = showErrorToast
        if (successCode != null) config.successCode = successCode
        if (method != null) config.method = method
        if (priority != null) config.priority = priority
        if (shouldCache != null) config.shouldCache = shouldCache
        return getRequest(config)
    }

    // ########## 入口 ##########
    fun getRequest(
        uri : Pair<String,List<NameValuePair>>,
        showErrorToast: Boolean? = null,
        successCode: Int? = null,
        method: Int? = null,
        priority: Priority? = null,
        shouldCache: Boolean? = null,
        jsonListener: JSONObjectListener? = null,
        updateListener: StringListener? = null,
        stringListener: StringListener? = null,
        updateErrorListener: ErrorListener? = null,
        errorListener: ErrorListener? = null
    ):CachedStringRequest {
        // Takes the url and parameters as one pair that is handed straight to Config; the other
        // steps match the overload above.
        val config = Net.Config(uri)
        config.stringListener = stringListener
        config.errorListener = errorListener
        config.jsonObjectListener = jsonListener
        config.updateListener = updateListener
        config.updateErrorListener = updateErrorListener

        if (showErrorToast != null) config.showErrorToast = showErrorToast
        if (successCode != null) config.successCode = successCode
        if (method != null) config.method = method
        if (priority != null) config.priority = priority
        if (shouldCache != null) config.shouldCache = shouldCache
        return getRequest(config)
    }



    /**
     * Central path for every overload: it looks up the cache, may deliver cached data at once,
     * then queues a network request whose reply goes either to the update listener or to the
     * normal listeners. It returns the queued request so callers can keep or cancel it.
     */
    fun getRequest(config: Net.Config):CachedStringRequest{
        //请求前会从新计算版本号，如果版本号没有更新成功，则可能仍然是上次的版本号，仍可能读到旧的缓存数据
        val cachedResult = cacheObj.updateVersionParams(config)
        val hadCache = cachedResult != null

        // Stores the reply only when the config asks for caching and nothing was found. For
        // example, shouldCache true with a cache hit gives false, so the existing entry is not
        // written again.
        val shouldStoreInCache = config.shouldCache && !hadCache

        // May be switched to updateErrorListener below, so that once cached data has reached the
        // caller, later failures of the refresh go to the update error path.
        var finalErrorListener = config.errorListener

        // Cached data is delivered early only when the caller supplied an updateListener. In every
        // other case updateListener is cleared, and the network reply goes to the normal
        // listeners.
        if(cachedResult != null&&config.updateListener!=null){
            val cached = JSONObject(cachedResult)
            // A stored reply with no "code" reads as -1. Example: with successCode 0, a cached
            // code 0 is delivered now; a cached code 5 clears updateListener, so the network reply
            // later reaches the normal listeners instead.
            if (cached.optInt("code", -1) == config.successCode) {
                config.jsonObjectListener?.onSuccess(cached)
                config.stringListener?.onSuccess(cachedResult)
                finalErrorListener = config.updateErrorListener
            } else {
                // 缓存取错误，不需要更新
                config.updateListener = null
            }
        }else{
            // 走请求结束以后的自动刷新
            config.updateListener = null
        }



        val request = CachedStringRequest(cacheObj,config,false,hadCache, Response.Listener<String> { response ->
            // 成功
            try {
                var finalErrorMsg : String? = null

                val rspObj = JSONObject(response)
                // A body with no "code" field defaults to successCode, so it is treated as a
                // success.
                val code = rspObj.optInt("code", config.successCode)

                // This is non-null only if cached data was already delivered in the steps above.
                val updateWhenResponse = config.updateListener

                PLog.d("getStringUrl: ${config.url}")
                PLog.d("stringResponse: $response,code:$code")
                if (code == config.successCode) { // 成功
                    // 分发
                    if(updateWhenResponse!=null){
                        //不等的时候才会去调用update回调
                        if(response!=cachedResult)
                            // The update callback fires only when the fresh text differs from the
                            // cached string, so identical data is not delivered twice.
                            updateWhenResponse.onSuccess(response)

                    }else{
                        // No cache was delivered, so both the parsed object and the raw string go
                        // to the normal listeners.
                        config.jsonObjectListener?.onSuccess(rspObj)
                        config.stringListener?.onSuccess(response)
                    }
                }else if (code == -2) {
                    finalErrorMsg = "获取数据失败"
                    // Code -2 is treated as a lost session: the caller gets a generic failure
                    // message and a background login starts.
                    backgroundLoginIn()

                }else if (code == -3) {
                    finalErrorMsg = "获取数据失败"
                    // Code -3 is handled the same way as -2.
                    backgroundLoginIn()
                }else {
                    // Any other code passes the server's "msg" text on as the error.
                    val msg = rspObj.optString("msg")
                    finalErrorMsg = msg
                }

                // 可能是连接错误
                if (finalErrorMsg != null) {
                    // This may be the update error listener if cached data was already delivered.
                    if (finalErrorListener != null) {
                        finalErrorListener.onError(finalErrorMsg)
                    }
                    if (config.showErrorToast) {
                        ToastUtils.showShortToast(finalErrorMsg)
                    }
                }
            } catch (e: JSONException) {
                // 不是json格式，算连接错误
                if (finalErrorListener != null) {
                    // A body that is not JSON reports the parser's message to the listener; unlike
                    // other failures, no toast is shown for it.
                    finalErrorListener.onError(e.localizedMessage)
                }
            }
        }, Response.ErrorListener { error ->
            PLog.e("getStringUrl: ${config.url}")
            PLog.e("onErrorResponse: $error")
            // 服务器错误
            val errorMsg = error.toErrorString()
            if (config.showErrorToast) {
                ToastUtils.showShortToast(errorMsg)
            }
            finalErrorListener?.onError(errorMsg)
        })

        // Applies the caching decision made above to Volley's own caching flag.
        request.setShouldCache(shouldStoreInCache)

        
        val downloader = HttpClientDownloader.getInstance()
        // The cookie comes from HttpClientDownloader; when it is null the request is sent without
        // one.
        val cookie: String? = downloader.cookie
        if (cookie != null) {
            request.setCookie(cookie)
        }
        // The request is queued before it is returned, so the caller does not need to add it.
        mRequestQueue.add(request)
        return request
    }

    fun getString(
        uri : Pair<String,List<NameValuePair>>,
        stringListener: StringListener,
        errorListener: ErrorListener
    ):CachedStringRequest{
        // Uses the pair-based overload with defaults for everything except the two listeners.
        return getRequest(uri=uri,stringListener=stringListener,errorListener = errorListener)

    }


    fun getJson(
        url: String,
        listener: JsonListener?,
        retryCount : Int?
    ):CachedStringRequest {
        return getRequest(url = url, params = null,jsonAndErrorListener = listener)
    }


    fun getJson(
        url: String,
        listener: JsonListener?
    ):CachedStringRequest {
        return getRequest(url = url, params = null,jsonAndErrorListener = listener)
    }


    fun getJson(
        url: String,
        listener: JsonListener?,
        showErrorToast: Boolean
    ):CachedStringRequest {
        // No parameters are sent; only the toast setting differs from the defaults.
        return getRequest(url = url,params = null, showErrorToast = showErrorToast, jsonAndErrorListener = listener)
    }


    /**
     * 带参数的GET请求
     * @param url [requestUrl]请求地址
     * @param params [requestParams]请求参数
     * @param listener [listener]请求监听器返回JSONOBject对象
     *
     */
    fun getJson(
        context: Context?,
        url: String,
        params: List<NameValuePair>?,
        listener: JsonListener?,
        showErrorToast: Boolean
    ):CachedStringRequest {
        return getRequest(url=url,params=params,showErrorToast=showErrorToast,jsonAndErrorListener=listener)
    }


    /**
     * 带参数的GET请求
     * @param url [requestUrl]请求地址
     * @param params [requestParams]请求参数
     * @param listener [listener]请求监听器返回JSONOBject对象
     *
     */
    fun getJson(
        context: Context?, url: String, params: List<NameValuePair>?, listener: JsonListener?,
        showErrorToast: Boolean, successCode: Int
    ):CachedStringRequest {
        // Lets callers set which "code" value counts as success for this request.
        return getRequest(url=url,params=params,showErrorToast=showErrorToast,successCode =successCode,jsonAndErrorListener=listener)
    }


    /**
     * GET请求
     * @param url [requestUrl]请求地址
     * @param params [requestParams]请求参数
     * @param listener [listener]请求监听器返回JSONOBject对象
     *
     */
    fun getJson(
        url: String, params: List<NameValuePair>?, listener: JsonListener?
    ):CachedStringRequest {
        return getRequest(url=url,params=params,jsonAndErrorListener=listener)
    }

    fun getJson(url: String, listener: JsonListener?, method: Int):CachedStringRequest{
        // Passes an explicit Volley method constant, such as Request.Method.POST, with no
        // parameters.
        return getRequest(url=url, params = null,method=method,jsonAndErrorListener = listener)

    }

    fun getJson(url : String, params : List<NameValuePair>?, listener: JsonListener?, showErrorToast : Boolean, priority : Priority):CachedStringRequest{
        // Priority is forwarded to Config and affects how the shared Volley queue orders this
        // request.
        return getRequest(url=url, params = params,showErrorToast=showErrorToast,priority=priority,jsonAndErrorListener = listener)

    }

    /**
     * GET请求
     * @param url [requestUrl]请求地址
     * @param params [requestParams]请求参数
     */  
    fun getJson(
        url: String, params: List<NameValuePair>?, listener: JsonListener?,
        showErrorToast: Boolean
    ):CachedStringRequest {
        return getRequest(url=url,params=params,showErrorToast=showErrorToast,jsonAndErrorListener=listener)
    }


    fun getJson(
        url: String, params: List<NameValuePair>?, listener: JsonListener?,
        showErrorToast: Boolean, successCode: Int
    ):CachedStringRequest {
        return getRequest(url=url,params=params,showErrorToast=showErrorToast,successCode=successCode,jsonAndErrorListener=listener)
    }

    fun getJson(
        url: String, params: List<NameValuePair>?, listener: JsonListener?,
        showErrorToast: Boolean, successCode: Int, method: Int
    ):CachedStringRequest {
        return getRequest(url = url, params = params, showErrorToast = showErrorToast, successCode = successCode, method = method, jsonAndErrorListener = listener)
    }

    fun getJson(
        url: String, params: List<NameValuePair>?, listener: JsonListener?,
        showErrorToast: Boolean, successCode: Int, method: Int, priority : Priority
    ):CachedStringRequest {
        return getRequest(url = url, params = params, showErrorToast = showErrorToast, successCode = successCode, method = method, priority = priority, jsonAndErrorListener = listener)
    }


    fun downloadFile(
        url: String,
        savePath : String,
        listener: JsonListener?
    ) : FileRequest{
        // Delegates to Net, which builds and returns the FileRequest.
        return net.downloadFile(url,savePath,listener)
    }

    fun uploadFile(
        context: Context, url: String, files: Map<String,File>,
        params: Map<String,String>,listener: JsonListener?,
        retryCount: Int, timeOut: Int
    ): MultiPartStringRequest {
        // Delegates to Net, which builds and returns the multipart request.
        return net.uploadFile(context, url, files, params,listener, retryCount,timeOut)
    }


    private fun VolleyError.toErrorString():String{
        // The subtype decides the message: a timeout, a server response error or a network failure
        // each get their own string resource. Any other VolleyError gets the generic "get data"
        // message. The strings are read through the application context.
        return when(this){
            is TimeoutError -> mContext.getString(R.string.error_timeout)
            is ServerError -> mContext.getString(R.string.error_server)
            is NetworkError -> mContext.getString(R.string.error_network)
            else -> mContext.getString(R.string.error_get_data)
        }
    }
    fun getErrorMessage(error : VolleyError): String {
        // Public access to the same mapping, for callers that handle VolleyError themselves.
        return error.toErrorString()
    }


    /**
     * 无Session请求
     * @param url [requestUrl]请求路径
     * @param listener [listener]请求监听器返回JSONOBject对象
     */
    fun getJsonWithoutSession(
        url: String,listener: JsonListener?,
        showErrorToast: Boolean,
        saveCookie: Boolean
    ){
        // A GET with no parameters, using the six-argument overload.
        getJsonWithoutSession(Request.Method.GET,url,listener, showErrorToast, saveCookie,null)
    }


    fun getJsonWithoutSession(
        url: String,listener: JsonListener?,
        showErrorToast: Boolean,
        saveCookie: Boolean,
        retryCount: Int
    ){
        // A GET with no parameters that also passes a retry count.
        getJsonWithoutSession(Request.Method.GET,url,listener, showErrorToast, saveCookie,null,retryCount)
    }


    fun getJsonWithoutSession(
        method: Int,
        url: String,listener: JsonListener?,
        showErrorToast: Boolean,
        saveCookie: Boolean,
        params: List<NameValuePair>?
    ){
        Log.v("Net", "getJson url: $url")
        if (NetWorkConfig.isDevMode) FakeX509TrustManager.allowAllSSL()
        // Success here is fixed at code 0 and ignores Config.successCode; a reply with no "code"
        // reads as 0 and counts as success. There is no re-login on -2 or -3, and no cache.
        val jsonObjectRequest: CookieJsonRequest = CookieJsonRequest(method, url, params, Response.Listener { response ->

            if (response.optInt("code") == 0) {
                listener?.onSuccess(response)
            } else {
                val msg: String = response.optString("msg")
                listener?.onError(msg)
            }
        }, Response.ErrorListener { error ->
            Log.v("Net", "onErrorResponse: $error")
            // 服务器错误
            val errorMsg: String = error.toErrorString()
            if (showErrorToast) ToastUtils.showShortToast(errorMsg)
            listener?.onError(errorMsg)
        },saveCookie)
        // Queued directly; unlike getRequest, nothing is returned, so callers cannot keep a handle
        // on the request.
        mRequestQueue.add(jsonObjectRequest)
    }


    fun getJsonWithoutSession(
        method: Int,
        url: String,listener: JsonListener?,
        showErrorToast: Boolean,
        saveCookie: Boolean,
        params: List<NameValuePair>?,
        retryCount: Int
    ){
        Log.v("Net", "getJson url: $url")
        if (NetWorkConfig.isDevMode) FakeX509TrustManager.allowAllSSL()
        // Same as the overload above, except that retryCount is passed to CookieJsonRequest.
        val jsonObjectRequest: CookieJsonRequest = CookieJsonRequest(method, url, params, Response.Listener { response ->

            if (response.optInt("code") == 0) {
                listener?.onSuccess(response)
            } else {
                val msg: String = response.optString("msg")
                listener?.onError(msg)
            }
        }, Response.ErrorListener { error ->
            Log.v("Net", "onErrorResponse: $error")
            // 服务器错误
            val errorMsg: String = error.toErrorString()
            if (showErrorToast) ToastUtils.showShortToast(errorMsg)
            listener?.onError(errorMsg)
        },saveCookie,retryCount)
        mRequestQueue.add(jsonObjectRequest)
    }


    /**
     * 重新加载Cookie
     */
    fun reloadCookie() {
        // Cookies are renewed only through Net's background login.
        backgroundLoginIn()
    }

    /**
     * 取消请求队列中所有相同TAG的请求
     * @param tag 存放请求的TAG
     */
    fun cancelRequest(tag: String?) {
        // A null tag is ignored; otherwise every queued request with this tag is cancelled.
        if (tag != null) mRequestQueue.cancelAll(tag)
    }
}
