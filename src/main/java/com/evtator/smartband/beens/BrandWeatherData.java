/*
 * Keeps an area plus seven parallel slots of weather code, maximum and minimum temperature.
 */
package com.evtator.smartband.beens;

/****
 *
 * 手环天气
 *
 */
public class BrandWeatherData {

    public String mArea;
    public int []mCodes   = new int[7];
    public int []mMaxTemps = new int[7];
    public int []mMinTemps = new int[7];

    /**
     * Writes one slot in all three arrays. A position outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void updateData(int position,int code,int max,int min){
        mCodes[position] = code;
        mMaxTemps[position] = max;
        mMinTemps[position] = min;
    }
}
