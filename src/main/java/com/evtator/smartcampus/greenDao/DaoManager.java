/*
 * Empty class with no fields or methods.
 */
package com.evtator.smartcampus.greenDao;

public class DaoManager {
}
