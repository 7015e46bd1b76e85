/*
 * Holds a response code, message and its list of class-out query entries.
 */
package com.evtator.smartcampus.mainui

data class ClientSchoolClassOutQueryBean(
    val code: Int,
    val msg: String,
    val datas: List<ClientSchoolClassOutQueryData>
)
