/*
 * Runs a Volley string request that works with LocalCache for versioned fetches. The caller
 * prepares Net.Config, including any updateVersionParams call, before constructing, because the
 * method and URL are read once in the constructor. The request sends config.params as a form body
 * along with the stored headers. On a 304 reply the cached body is served. On any other reply the
 * body is decoded, Set-Cookie is optionally forwarded to HttpClientDownloader, and a jl_data_ver
 * header causes body and version to be saved under the request's digest.
 */
package com.evtator.inforelease.plan.create.velloyExpand

import android.annotation.SuppressLint
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.evtator.inforelease.HttpClientDownloader
import com.evtator.inforelease.net.LocalCache
import com.evtator.inforelease.net.Net
import com.evtator.inforelease.util.LogHelper
import com.evtator.inforelease.util.PLog
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.LinkedHashMap
import org.apache.http.client.entity.UrlEncodedFormEntity
import org.apache.http.protocol.HTTP

@SuppressLint("ApplySharedPref")
class CachedStringRequest(
        private val cacheObj: LocalCache,
        val config: Net.Config,
        val saveCookie: Boolean,
        val foundCache: Boolean,
        private val listener: Response.Listener<String>?,
        errorListener: Response.ErrorListener?
) : Request<String>(config.method, config.url, errorListener) {
    /**
     * Returned as-is by getHeaders. setCookie is the only writer here and adds or replaces the
     * "Cookie" entry.
     */
    val mHeaders: MutableMap<String, String> = LinkedHashMap<String, String>()
    fun setCookie(cookie: String) {
        mHeaders["Cookie"] = cookie
    }

    init {
        // Each attempt times out after 15 seconds. A negative retryCount becomes 0, so -1 means a
        // single attempt with no retries.
        setRetryPolicy(DefaultRetryPolicy(
                15 * 1000,
                if (config.retryCount >= 0) {
                    config.retryCount
                } else {
                    0
                },
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT.toFloat()
        ))
    }

    private fun saveCookieBy(response: NetworkResponse) {
        // Whatever the map holds under exactly "Set-Cookie" is passed on, including null when the
        // reply sets no cookie.
        var setCookie = response.headers?.get("Set-Cookie")
        LogHelper.d("setCookie:$setCookie")
        HttpClientDownloader.getInstance().setCookie(setCookie)
    }

    override fun deliverResponse(response: String) {
        if (listener != null) {
            listener.onResponse(response)
        }
    }

    override fun getHeaders(): MutableMap<String, String> {
        return mHeaders
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        return try {
            var parsed: String
            // Hashes the same config.pair that updateVersionParams used, so the lookup and the
            // save below address the same cache entry.
            var digest = cacheObj.getDigest(config.pair)
            if (response == null) {
                parsed = ""
            } else if (response.statusCode == 304) {
                // Not modified: serve the locally cached body
                PLog.i("statusCode==%d", response.statusCode)
                parsed = cacheObj.getValue(digest)
                // A 304 with no stored body means the stores are out of step, so the entry is
                // cleared and whatever body the reply carried is decoded instead.
                if (parsed.isEmpty()) {
                    cacheObj.clear(digest)
                    parsed = String(response.data ?: ByteArray(0),
                            Charset.forName(HttpHeaderParser.parseCharset(response.headers,
                                    HTTP.UTF_8)))
                }
            } else {
                if (saveCookie) {
                    saveCookieBy(response)
                }
                PLog.i("statusCode==%d", response.statusCode)
                // The charset comes from the Content-Type header and falls back to UTF-8 when none
                // is named.
                parsed = String(response.data ?: ByteArray(0),
                        Charset.forName(HttpHeaderParser.parseCharset(response.headers,
                                HTTP.UTF_8)))

                val digestVersion = response.headers?.get("jl_data_ver")
                // Without a non-empty version header nothing is saved, and any older entry for
                // this digest is left as it was.
                if (digestVersion != null && digestVersion.isNotEmpty()) {
                    cacheObj.save(digest, digestVersion, parsed)
                }
            }
            Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            Response.error(ParseError(e))
        }
    }


    override fun getBodyContentType(): String {
        return "application/x-www-form-urlencoded; charset=$paramsEncoding"
    }

    override fun getBody(): ByteArray? {
        val params = config.params
        // A null or empty parameter list yields no body at all, so such a request is sent without
        // one.
        if (params == null || params.isEmpty()) {
            return null
        } else {
            try {
                // Parameters are percent-encoded in UTF-8 as name=value pairs joined by '&'.
                val entity = UrlEncodedFormEntity(params, HTTP.UTF_8)
                val bos = ByteArrayOutputStream(1024)
                entity.writeTo(bos)
                return bos.toByteArray()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * HIGH lets Volley dispatch this request ahead of queued NORMAL and LOW requests.
     */
    override fun getPriority(): Priority {
        return Priority.HIGH
    }
}
