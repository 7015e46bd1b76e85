/*
 * Parses a JSON string into the reified type T through GsonUtils.
 */
@file:JvmName("ExtKt")

package com.evtator.smartcampus.mainui

import com.blankj.utilcode.util.GsonUtils

inline fun <reified T> fromGson(json:String) = GsonUtils.fromJson<T>(json,T::class.java)
