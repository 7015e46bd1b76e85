/*
 * Wraps a group-tree response: status code, message and top-level nodes.
 */
package com.evtator.inforelease.json

data class GroupTreeListBean(
    val code: Int,
    val msg: String,
    val data: List<GroupTreeInfoBean>
)
