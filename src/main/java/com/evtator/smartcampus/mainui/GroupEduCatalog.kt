/*
 * Named integer codes for catalog kinds, such as school, classroom, zone, grade and open
 * classroom.
 */
package com.evtator.smartcampus.mainui

object GroupEduCatalog {
    const val school = 1
    const val classroom = 2
    const val company = 3
    const val zone = 4
    const val classes = 13
    const val grade = 14
    const val schoolSociety = 15
    const val openClassRoom = 16
}
