/*
 * Stores response bodies and their server data versions in two private SharedPreferences files,
 * keyed by a SHA-256 digest of the request URL plus its parameters. Before a request goes out,
 * updateVersionParams adds a stored version to the request and returns the cached body. After the
 * response, save or clear keep both stores in step. The disable flag cuts off the lookup, saving
 * and clearing.
 */
package com.evtator.inforelease.net

import android.annotation.SuppressLint
import android.content.Context
import android.util.Pair
import com.android.volley.Request
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair

@SuppressLint("CommitPrefEdits")
class LocalCache {
    private val app by lazy {
        Utils.getApp()
    }
    private val spVersion by lazy {
        app.getSharedPreferences("cache_version", Context.MODE_PRIVATE)
    }
    private val spValue by lazy {
        app.getSharedPreferences("cache_value", Context.MODE_PRIVATE)
    }
    var disable: Boolean = false
        private set


    fun getDigest(pair: Pair<String, List<NameValuePair>>): String {
        return getDigest(pair.first, pair.second)
    }

    private fun getDigest(key: String, value: List<NameValuePair>?): String {
        val data = key + "?" + value?.joinToString("&") { "${it.name}=${it.value}" }
        return EncryptUtils.encryptSHA256ToString(data)
    }

    fun updateVersionParams(config: Net.Config): String? {
        if (disable) return null
        val digest = getDigest(config.pair)
        val version = getVersion(digest)
        // A missing version or a missing body both count as no usable cache, so the request stays
        // unchanged and null is returned.
        if (version.isEmpty()) return null
        val value = getValue(digest)
        if (value.isEmpty()) return null
        when (config.method) {
            Request.Method.GET -> {
                val c = if (config.pair.first.contains('?')) '&' else '?'
                config.url = "${config.pair.first}${c}jl_data_ver=$version"
            }
            Request.Method.POST -> {
                config.params.add(BasicNameValuePair("jl_data_ver", version))
            }
        }
        return value
    }

    private fun getVersion(digest: String): String {
        return spVersion.getString(digest, "")!!
    }

    fun getValue(digest: String): String {
        return spValue.getString(digest, "")!!
    }

    fun clear(digest: String) {
        if (disable) return
        if (spVersion.edit().remove(digest).commit()) {
            spValue.edit().remove(digest).apply()
        }
    }

    fun save(digest: String, version: String, value: String) {
        if (disable) return
        // The body is committed synchronously first and the version is written only if that
        // succeeds; otherwise the version is dropped, so a stored version does not point at a body
        // that was never written.
        if (spValue.edit().putString(digest, value).commit()) {
            spVersion.edit().putString(digest, version).apply()
        } else {
            spVersion.edit().remove(digest).apply()
        }
    }
}
