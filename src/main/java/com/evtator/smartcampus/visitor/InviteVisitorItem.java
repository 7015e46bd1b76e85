/*
 * Serializable holder for one visitor's details; sex starts at -1 instead of 0.
 */
package com.evtator.smartcampus.visitor;

import java.io.Serializable;

public class InviteVisitorItem implements Serializable {
    String sid;
    String name;
    String contactType;
    String contact;
    String status;
    String image;
    String code;
    int sex=-1;
}
