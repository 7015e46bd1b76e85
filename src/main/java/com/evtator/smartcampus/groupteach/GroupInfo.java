/*
 * Declares GroupInfo as an empty class with no fields or methods.
 */
package com.evtator.smartcampus.groupteach;

public class GroupInfo {
}
