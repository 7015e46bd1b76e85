/*
 * 根据Build.BRAND把设备品牌映射为1到5的整数类型代码，无法识别的品牌也归为1。 Each call builds five lists of accepted spellings
 * and checks them in a fixed order. The first list that contains the brand string decides the
 * code.
 */
package com.evtator.inforelease.util;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SystemUtils {

    /**
     * 获取机型类型
     *
     * @return 1 华为（也是默认值），2 小米，3 Oppo，4 Vivo，5 魅族
     */
    public static Integer getBrandType() {
        //是华为设备
        List<String> huaweiBrand = new ArrayList<String>();
        //荣耀、nova系列也归为华为
        huaweiBrand.add("Huawei");
        // List.contains compares exactly, so only the spellings written here match; a mixed-case
        // variant missing from the list falls through to the default.
        huaweiBrand.add("huawei");
        huaweiBrand.add("HUAWEI");
        huaweiBrand.add("honor");
        huaweiBrand.add("HONOR");
        huaweiBrand.add("Honor");
        huaweiBrand.add("nova");
        huaweiBrand.add("Nova");
        huaweiBrand.add("NOVA");

        //是小米设备
        List<String> xiaomiBrand = new ArrayList<String>();
        xiaomiBrand.add("xiaomi");
        xiaomiBrand.add("Xiaomi");
        xiaomiBrand.add("XIAOMI");
        xiaomiBrand.add("Redmi");
        xiaomiBrand.add("redmi");
        xiaomiBrand.add("REDMI");

        //是Oppo设备
        List<String> oppoBrand = new ArrayList<String>();
        oppoBrand.add("oppo");
        oppoBrand.add("OPPO");
        oppoBrand.add("Oppo");

        //是Vivo设备
        List<String> vivoBrand = new ArrayList<String>();
        vivoBrand.add("vivo");
        vivoBrand.add("Vivo");
        vivoBrand.add("VIVO");

        //是魅族设备
        List<String> meizuBrand = new ArrayList<String>();
        meizuBrand.add("meizu");
        meizuBrand.add("Meizu");
        meizuBrand.add("MEIZU");

        // The brand string is logged at error level on every call.
        String brand = android.os.Build.BRAND;
        android.util.Log.e("SystemUtils",brand);

        int brandtype = 1;
        if (huaweiBrand.contains(brand)) {
            brandtype = 1;
        } else if (xiaomiBrand.contains(brand)) {
            brandtype = 2;
        } else if (oppoBrand.contains(brand)) {
            brandtype = 3;
        } else if (vivoBrand.contains(brand)) {
            brandtype = 4;
        } else if (meizuBrand.contains(brand)) {
            brandtype = 5;
        } else {
            // An unlisted brand, such as "xyz", returns 1, the same code as the first list, so
            // callers cannot tell it apart from a real match.
            brandtype = 1;
        }


        return brandtype;
    }
}
