/*
 * Flattens a JSON group tree into a list of GroupInfo. The string entry point deserializes a
 * GroupTreeListBean, throws CodeNotSuccess carrying msg when code is nonzero, and then walks each
 * root recursively. filterParent can then reduce the result to leaf groups.
 */
package com.evtator.inforelease.json

import com.evtator.inforelease.plan.create.GroupInfo

object GroupTreeListData {
    class CodeNotSuccess(msg: String) : Throwable(msg)

    @JvmStatic
    @Throws(CodeNotSuccess::class)
    fun parse(data: String): List<GroupInfo> {
        return mutableListOf<GroupInfo>().apply {
            fromGson<GroupTreeListBean>(data).also {
                parse(it, this)
            }
        }
    }

      fun parse(bean: GroupTreeListBean, list: MutableList<GroupInfo>) {
        // Only code 0 counts as success, and nothing is added to the list on failure.
        if (bean.code != 0) throw CodeNotSuccess(bean.msg)
        this.parse(bean.data, list)
    }

    fun parse(tree: List<GroupTreeInfoBean>, list: MutableList<GroupInfo>) {
        tree.forEach {
            parse(it, list)
        }
    }
    /**
     * The node is added before its children, so root A with children B and C gives A, B, C.
     */
    fun parse(bean: GroupTreeInfoBean, list: MutableList<GroupInfo>) {
        list.add(bean.getGroupInfo())
        this.parse(bean.children, list)
    }

    // Keeps only the leaf groups, dropping every parent node.
    @JvmStatic
    fun filterParent(source: List<GroupInfo>):List<GroupInfo>{
        return  mutableListOf<GroupInfo>().apply {
            source.forEach {
                if(it.isLeafNode)
                    this.add(it)
            }
        }
    }
}
