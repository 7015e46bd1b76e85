/*
 * Pairs one school's display name with its numeric id.
 */
package com.evtator.smartcampus.user;

/**
 * 存储学校名称和学校ID
 *
 */
class SchoolNode{
    public String schoolname = "";
    public int schoolid = 0;
}
