/*
 * One query entry pairing a group id with a status and time string.
 */
package com.evtator.smartcampus.mainui

data class ClientSchoolClassOutQueryData(
    val groupId: Int,
    val status: Int,
    val time: String
)
