/*
 * Holds one node of a group tree as deserialized from JSON, with child nodes nested as further
 * beans, and converts it into a GroupInfo.
 */
package com.evtator.inforelease.json

import com.evtator.inforelease.plan.create.GroupInfo

data class GroupTreeInfoBean(
    val checked: Boolean,
    val children: List<GroupTreeInfoBean>,
    val childrencount: Int,
    val enable: Boolean,
    val eduCatalog: Int,
    val flag: Int,
    val groupKind: Int,
    val id: Int,
    val leaf: Boolean,
    val link: String,
    val name: String,
    val nocheck: Boolean,
    val open: Boolean,
    val pName: String,
    val pid: Int,
    val schoolFlag: String,
    val showName: String,
    val state: String,
    val terminalCount: Int,
    val text: String,
    val youngPioneerCount: Int,
    val gradeLevel:Int
) {
    fun getGroupInfo():GroupInfo{
        val groupInfo = GroupInfo()

        groupInfo.id = this.id
        // Falls back to name only when showName is empty, so showName "" with name "Class 1"
        // yields "Class 1".
        groupInfo.name = if (this.showName.length > 0) this.showName else this.name
        groupInfo.pid = this.pid
        groupInfo.parentName = this.pName
        groupInfo.isChecked = this.checked
        groupInfo.isOpen = this.open
        groupInfo.text = this.text
        groupInfo.links = this.link
        // The count comes from the parsed children list, not the childrencount field.
        groupInfo.childrenCount = this.children.size
        groupInfo.showName = this.showName
        groupInfo.youngPioneerCount = this.youngPioneerCount
        groupInfo.gradeLevel = this.gradeLevel
        groupInfo.groupKind = this.groupKind
        groupInfo.eduCatalog = this.eduCatalog
        // Leaf status comes from the children list being empty, not the leaf field.
        groupInfo.setLeafNode(this.children.isEmpty())


        // Privilege and course flags are always cleared.
        groupInfo.setPrivilege(false)
        groupInfo.setCourse(false)
        return groupInfo
    }
}
