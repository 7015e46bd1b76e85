/*
 * Holds one row of a grade/class tree as a Serializable bean, where isGrade marks a grade row and
 * the rest are class rows under a grade. The first constructor builds a row from explicit values
 * and the second from a GroupInfo node. The third copies an existing bean. The fields lastTime,
 * lastStatus and isExpanded are the ones AfterSchoolItemAdapter reads to decide how a row is
 * shown.
 */
package com.evtator.smartcampus.mainui

import com.evtator.inforelease.plan.create.GroupInfo
import java.io.Serializable

class AfterSchoolClassBean : Serializable {
    var schoolId: String
    @JvmField
    var className: String
    @JvmField
    var classId: String
    var isChecked = false
    var gradeName: String
    @JvmField
    var gradeId: String
    @JvmField
    var isGrade = false
    @JvmField
    var hasChild = false
    var eduCatalog = 0
    /**
     * An empty lastTime makes the adapter show a fixed placeholder instead of a time.
     */
    var lastTime = ""
    /**
     * The default of -1 falls into the adapter's else branch, which shows the grey LED; 0 shows
     * yellow and 1 shows green.
     */
    var lastStatus = -1
    var hasCourse = false
    var isExpanded = false

    /**
     * Grade and class name/id receive the same values, so the row reads the same through either
     * pair; hasChild, lastTime, lastStatus, hasCourse and isExpanded keep their defaults.
     */
    constructor(_gradeName: String, _gradeId: String, _isGrade: Boolean, _isChecked: Boolean, _schoolId: String, _eduCatalog: Int){
        className = _gradeName
        classId = _gradeId
        isGrade = _isGrade
        isChecked = _isChecked
        gradeId = _gradeId
        gradeName = _gradeName
        schoolId = _schoolId
        eduCatalog = _eduCatalog
    }

    /**
     * A non-leaf node becomes a grade row whose grade and class fields both come from the node
     * itself. A leaf becomes a class row whose grade fields come from its parent, e.g. leaf id 12
     * with pid 3 gives classId "12" and gradeId "3".
     */
    constructor(groupInfo: GroupInfo, _schoolId: String){
        isChecked = groupInfo.isChecked
        isGrade = !groupInfo.isLeafNode
        if(isGrade) {
            gradeName = groupInfo.name
            gradeId = groupInfo.id.toString()
            className = groupInfo.name
            classId = groupInfo.id.toString()
        } else {
            gradeName = groupInfo.parentName
            gradeId = groupInfo.pid.toString()
            className = groupInfo.name
            classId = groupInfo.id.toString()
        }
        eduCatalog = groupInfo.eduCatalog
        schoolId = _schoolId
    }

    /**
     * Copies all thirteen properties one by one, so later changes to the copy's flags leave the
     * source bean unchanged.
     */
    constructor(from: AfterSchoolClassBean){
        schoolId = from.schoolId
        className = from.className
        classId = from.classId
        isChecked = from.isChecked
        gradeName = from.gradeName
        gradeId = from.gradeId
        isGrade = from.isGrade
        hasChild = from.hasChild
        eduCatalog = from.eduCatalog
        lastTime = from.lastTime
        lastStatus = from.lastStatus
        hasCourse = from.hasCourse
        isExpanded = from.isExpanded
    }

    override fun toString(): String {
        return "schoolId='" + schoolId + '\'' +
                ", className=" + className +
                ", classId='" + classId + '\'' +
                ", isChecked='" + isChecked + '\'' +
                ", gradeName='" + gradeName + '\'' +
                ", gradeId='" + gradeId + '\'' +
                ", isGrade='" + isGrade + '\'' +
                ", hasChild='" + hasChild + '\'' +
                ", eduCatalog='" + eduCatalog + '\'' +
                ", lastTime='" + lastTime + '\'' +
                ", lastStatus='" + lastStatus + '\'' +
                ", hasCourse='" + hasCourse + '\'' +
                ", isExpanded='" + isExpanded + '\''
    }

}
