package com.evtator.inforelease.plan.create.velloyExpand;

import com.android.volley.toolbox.HurlStack;

/**
 * 上传队列用的HttpStack：MultiPartStringRequest自己给出表单的内容和类型，这里照常通过HttpURLConnection发出。
 */
public class MultiPartStack extends HurlStack {
}
