/*
 * Holds app-wide mutable state in public static fields: login credentials, user id and type, the
 * student list, and several maps keyed by string. cleanAll resets all of it, with -1 marking no
 * user id or type.
 */
package com.evtator.smartband.constant;

import com.evtator.smartband.beens.BandStudentBean;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobalData {
    public static String  username ;
    public static String  password ;
    public static int userid = -1 ;

    public static int usertype = -1 ;

    public static ArrayList<BandStudentBean> studentBeanArrayList;

    public static String flowerAliasName = "小红花";


    public static HashMap<String,Integer> band_elec = new HashMap<>();

    public static HashMap<String,String> band_bandid_versions = new HashMap<>();

    public static HashMap<String,Integer> res_versions = new HashMap<>();
    public static HashMap<String,Integer> res_map_versions = new HashMap<>();

    public static HashMap<String,Integer> hands_left_right = new HashMap<>();

    public static void cleanAll(){
        // The student list starts null until something assigns it, so it is guarded and cleared in
        // place; the maps are created eagerly and cleared directly.
        if(studentBeanArrayList!=null) studentBeanArrayList.clear();
        username = null;
        password = null;
        userid = -1;
        usertype = -1;
        band_elec.clear();
        band_bandid_versions.clear();
        res_versions.clear();
        res_map_versions.clear();
        hands_left_right.clear();
    }
}
