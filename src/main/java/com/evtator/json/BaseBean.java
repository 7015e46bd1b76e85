/*
 * Plain Gson target for the common code and msg fields of a server reply.
 */
package com.evtator.json;

/**
 * 服务器返回的公共部分：code为0表示成功，msg为说明。
 */
public class BaseBean {
	public int code;
	public String msg;
}
