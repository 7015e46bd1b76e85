/*
 * Deserializes a JSON string into the reified type through GsonUtils.
 */
package com.evtator.inforelease.json

import com.blankj.utilcode.util.GsonUtils

inline fun <reified T> fromGson(json: String): T = GsonUtils.fromJson<T>(json, T::class.java)
