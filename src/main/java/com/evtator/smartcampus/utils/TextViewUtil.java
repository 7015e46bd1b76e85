/*
 * Builds styled text for a TextView from plain strings and sets the result on the given view or
 * views. Each method either joins its string arguments or takes one prepared string, then attaches
 * ForegroundColorSpan, and in some methods size and bold spans, over character ranges. Ranges come
 * either from running sums of the part lengths or, within one prepared string, from fixed indices,
 * indexOf markers, the string length or int arguments. Nothing is kept between calls: each call
 * builds a new spannable and replaces the view's text.
 */
package com.evtator.smartcampus.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

public class TextViewUtil {
    /**
     * Colors firstStr with firstColor and secondStr with secondColor, and the two parts meet at
     * index firstStr.length(). For example, "Total:" and "12" give the spans [0,6) and [6,8). A
     * null string throws NullPointerException at its length() call, before the view is touched.
     */
    public static void setTextViewColor(int firstColor, int secondColor, TextView textView, String firstStr, String secondStr) {
        int firstColorEndIndex = firstStr.length();
        //创建一个 SpannableString对象
        SpannableStringBuilder sp = new SpannableStringBuilder(firstStr + secondStr);
        //设置第二部分字体颜色
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(firstColor);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(secondColor);
        //设置字体颜色
        //0到firstColorLen的字体颜色为firstColor
        sp.setSpan(foregroundColorSpan1, 0, firstColorEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //firstColorLen到secondStrLen的字体颜色为secondColor
        int secondColorEndIndex = firstColorEndIndex + secondStr.length();
        // The exclusive and inclusive flags only decide which span grows when text is later
        // inserted at the shared boundary of an editable copy. They do not change how the text is
        // first drawn.
        sp.setSpan(foregroundColorSpan2, firstColorEndIndex, secondColorEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(sp);
    }
    /**
     * Works like the two-part version with a third part, and every end is a running sum. For
     * example, lengths 2, 3 and 4 give [0,2), [2,5) and [5,9).
     */
    public static void setTextViewColor(int firstColor, int secondColor, int thirdColor, TextView textView, String firstStr, String secondStr, String thirdStr) {
        int firstColorEndIndex = firstStr.length();
        int secondStrEndIndex = secondStr.length();
        //创建一个 SpannableString对象
        SpannableStringBuilder sp = new SpannableStringBuilder(firstStr + secondStr + thirdStr);
        //设置第二部分字体颜色
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(firstColor);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(secondColor);
        ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(thirdColor);
        //设置字体颜色
        //0到firstColorLen的字体颜色为firstColor
        sp.setSpan(foregroundColorSpan1, 0, firstColorEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //firstColorLen到secondStrLen的字体颜色为secondColor
        int secondColorEndIndex = firstColorEndIndex + secondStrEndIndex;
        sp.setSpan(foregroundColorSpan2, firstColorEndIndex, secondColorEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //firstColorLen到thirdStrLen的字体颜色为thirdColor
        int thirdColorEndIndex = secondColorEndIndex + thirdStr.length();
        sp.setSpan(foregroundColorSpan3, secondColorEndIndex, thirdColorEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(sp);
    }

    /**
     * Colors both parts, then gives only secondStr an absolute size, CenterVerticalSpan and a 0.6
     * relative scale. firstStr keeps the view's own size.
     */
    public static void setTextViewColorSize(int firstColor, int secondColor, TextView textView, String firstStr, String secondStr, int size) {
        int firstColorEndIndex = firstStr.length();
        //创建一个 SpannableString对象
        SpannableStringBuilder sp = new SpannableStringBuilder(firstStr + secondStr);
        //设置第二部分字体颜色
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(firstColor);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(secondColor);
        //设置字体颜色
        //0到firstColorLen的字体颜色为firstColor
        sp.setSpan(foregroundColorSpan1, 0, firstColorEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //firstColorLen到secondStrLen的字体颜色为secondColor
        int secondColorEndIndex = firstColorEndIndex + secondStr.length();
        sp.setSpan(foregroundColorSpan2, firstColorEndIndex, secondColorEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // AbsoluteSizeSpan(int) takes pixels, which is why size goes through SizeUtils.sp2px
        // first.
        AbsoluteSizeSpan tpan = new AbsoluteSizeSpan(SizeUtils.sp2px(size));
        sp.setSpan(tpan, firstColorEndIndex, secondColorEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CenterVerticalSpan centerVerticalSpan = new CenterVerticalSpan();
        sp.setSpan(centerVerticalSpan, firstColorEndIndex, secondColorEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // RelativeSizeSpan multiplies the text size by 0.6 on the same range that already has the
        // absolute size.
        sp.setSpan(new RelativeSizeSpan(0.6f), firstColorEndIndex, secondColorEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }

    /**
     * Joins five strings and emphasises secondStr and fourStr alike, with secondColor, an absolute
     * size, a 1.1 relative scale and bold. firstStr, threeStr and fiveStr get no spans.
     */
    public static void  setMedalTextViewColorSize(int firstColor, int secondColor, TextView textView, String firstStr, String secondStr, String threeStr, String fourStr, String fiveStr, int size) {
        int firstColorEndIndex = firstStr.length();
        int secondColorEndIndex = secondStr.length();
        int threeColorEndIndex = threeStr.length();
        int fourColorEndIndex = fourStr.length();

        // Block bounds are running sums: lengths 3, 2, 4 and 1 give the second part [3,5) and the
        // fourth [9,10).
        int firstBlockEndIndex = firstColorEndIndex + secondColorEndIndex;
        int secondBlockStartIndex = firstBlockEndIndex + threeColorEndIndex;
        int secondblockEndIndex = secondBlockStartIndex + fourColorEndIndex;

        //创建一个 SpannableString对象
        SpannableString sp = new SpannableString(firstStr + secondStr + threeStr + fourStr + fiveStr);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(secondColor);
        sp.setSpan(foregroundColorSpan, firstColorEndIndex, firstBlockEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan tpan = new AbsoluteSizeSpan(SizeUtils.sp2px(size));
        sp.setSpan(tpan, firstColorEndIndex, firstBlockEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sp.setSpan(new RelativeSizeSpan(1.1f),firstColorEndIndex, firstBlockEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        sp.setSpan(new StyleSpan(Typeface.BOLD), firstColorEndIndex, firstBlockEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Each range gets its own span objects, because setting an already attached span again
        // only moves it to the new range.
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(secondColor);
        sp.setSpan(foregroundColorSpan1, secondBlockStartIndex, secondblockEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan tpan1 = new AbsoluteSizeSpan(SizeUtils.sp2px(size));
        sp.setSpan(tpan1, secondBlockStartIndex , secondblockEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new RelativeSizeSpan(1.1f),secondBlockStartIndex, secondblockEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new StyleSpan(Typeface.BOLD), secondBlockStartIndex, secondblockEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(sp);
    }

    /**
     * Like setMedalTextViewColorSize with a sixth string. secondStr is always emphasised, but
     * fourStr and sixStr are emphasised only when fourStr is non-empty.
     */
    public static void  setMedal2TextViewColorSize(int firstColor, int secondColor, TextView textView, String firstStr, String secondStr, String threeStr, String fourStr, String fiveStr, String sixStr, int size) {
        int firstColorEndIndex = firstStr.length();
        int secondColorEndIndex = secondStr.length();
        int threeColorEndIndex = threeStr.length();
        int fourColorEndIndex = fourStr.length();
        int fiveColorEndIndex =  fiveStr.length();
        int sixColorEndIndex =  sixStr.length();

        int firstBlockEndIndex = firstColorEndIndex + secondColorEndIndex;
        int secondBlockStartIndex = firstBlockEndIndex + threeColorEndIndex;


        //创建一个 SpannableString对象
        SpannableString sp = new SpannableString(firstStr + secondStr + threeStr + fourStr + fiveStr + sixStr);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(secondColor);
        sp.setSpan(foregroundColorSpan, firstColorEndIndex, firstBlockEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan tpan = new AbsoluteSizeSpan(SizeUtils.sp2px(size));
        sp.setSpan(tpan, firstColorEndIndex, firstBlockEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new RelativeSizeSpan(1.1f),firstColorEndIndex, firstBlockEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new StyleSpan(Typeface.BOLD), firstColorEndIndex, firstBlockEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // With an empty fourStr, neither fourStr nor sixStr gets any span.
        if(fourColorEndIndex > 0 ) {
            int secondBlockEndIndex = secondBlockStartIndex + fourColorEndIndex;
            int threeBlockStartIndex = secondBlockEndIndex + fiveColorEndIndex;
            int threeBlockEndIndex = threeBlockStartIndex + sixColorEndIndex;

            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(secondColor);
            sp.setSpan(foregroundColorSpan1, secondBlockStartIndex, secondBlockEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan tpan1 = new AbsoluteSizeSpan(SizeUtils.sp2px(size));
            sp.setSpan(tpan1, secondBlockStartIndex, secondBlockEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new RelativeSizeSpan(1.1f), secondBlockStartIndex, secondBlockEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(new StyleSpan(Typeface.BOLD), secondBlockStartIndex, secondBlockEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan foregroundColorSpanThree = new ForegroundColorSpan(secondColor);
            // The end is one short of the joined text's end, so the last character of sixStr stays
            // unstyled. For example, lengths 1, 2, 1, 2, 1 and 3 put sixStr at [7,10) and style
            // [7,9). An empty sixStr would make end precede start, and setSpan throws
            // IndexOutOfBoundsException.
            sp.setSpan(foregroundColorSpanThree, threeBlockStartIndex, threeBlockEndIndex - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan tpanThree = new AbsoluteSizeSpan(SizeUtils.sp2px(size));
            sp.setSpan(tpanThree, threeBlockStartIndex, threeBlockEndIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new RelativeSizeSpan(1.1f), threeBlockStartIndex, threeBlockEndIndex - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(new StyleSpan(Typeface.BOLD), threeBlockStartIndex, threeBlockEndIndex - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }


        textView.setText(sp);
    }

    /**
     * Leaves firstStr as it is and colors the range [firstStr.length(), total length), which is
     * secondStr.
     */
    public static void  setRecentIssudeContentTv( int secondColor,TextView textView, String firstStr, String secondStr) {
        int firstColorEndIndex = firstStr.length();
        int secondColorEndIndex = secondStr.length();

        int firstBlockEndIndex = firstColorEndIndex + secondColorEndIndex;

        SpannableString sp = new SpannableString(firstStr + secondStr);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(secondColor);
        sp.setSpan(foregroundColorSpan, firstColorEndIndex, firstBlockEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }
    /**
     * Only firstStr is shown. Its characters [5,7) and [8,12) take secondColor, so it must be at
     * least 12 characters long or setSpan throws IndexOutOfBoundsException.
     */
    public static void  setMedalDialogTextViewColor( int secondColor,TextView textView, String firstStr, String secondStr, String threeStr) {
        secondStr.length();
        threeStr.length();

        SpannableString sp = new SpannableString(firstStr);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(secondColor);
        sp.setSpan(foregroundColorSpan, 5, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(secondColor);
        sp.setSpan(foregroundColorSpan1, 8, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }
    /**
     * Styles two prepared strings for two views. In firstStr the color runs from index 6 to the
     * first "以上". In secondStr it runs from index 5 to the first "前", then from just after that
     * marker to all but the last character. A missing marker, or one before the start index, gives
     * an end before the start, and setSpan throws IndexOutOfBoundsException.
     */
    public static void  setMedalDialogTextViewColor2( int secondColor,TextView textView, TextView textView1, String firstStr, String secondStr) {
        SpannableString sp = new SpannableString(firstStr);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(secondColor);
        sp.setSpan(foregroundColorSpan, 6, firstStr.indexOf("以上"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(sp);

        SpannableString sp1 = new SpannableString(secondStr);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(secondColor);
        sp1.setSpan(foregroundColorSpan1, 5, secondStr.indexOf("前"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(secondColor);
        sp1.setSpan(foregroundColorSpan2, secondStr.indexOf("前")+1, secondStr.length()-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView1.setText(sp1);
    }
    /**
     * Colors from index 6 up to, but not including, the last two characters. For example, a
     * 10-character string gets [6,8).
     */
    public static void  setMedalDialogTextViewColor3( int secondColor,TextView textView, String firstStr) {
        SpannableString sp = new SpannableString(firstStr);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(secondColor);
        sp.setSpan(foregroundColorSpan, 6, firstStr.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }
    /**
     * Single-view form of the second half of setMedalDialogTextViewColor2: color runs from index 5
     * to the first "前", then from after it to all but the last character.
     */
    public static void  setMedalDialogTextViewColor4( int secondColor,TextView textView, String firstStr) {
        SpannableString sp = new SpannableString(firstStr);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(secondColor);
        sp.setSpan(foregroundColorSpan, 5, firstStr.indexOf("前"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(secondColor);
        sp.setSpan(foregroundColorSpan1, firstStr.indexOf("前")+1, firstStr.length()-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }
    /**
     * The two int arguments are added to fixed offsets. With 2 and 3, the colored ranges are
     * [13,36), [42,45) and [63,74), so firstStr must reach the last end index.
     */
    public static void  setMedalDialogTextViewColor5( int secondColor,TextView textView, String firstStr, int secondStr, int threeStr) {
        SpannableString sp = new SpannableString(firstStr);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(secondColor);
        int startIndex = 6 + secondStr + 5;
        int endIndex = startIndex + 23;
        sp.setSpan(foregroundColorSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int startIndex2 = endIndex + 6;
        int endIndex2 = startIndex2 + threeStr;
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(secondColor);
        sp.setSpan(foregroundColorSpan2, startIndex2, endIndex2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(secondColor);
        int startIndex3 = endIndex2 + 18;
        int endIndex3 = startIndex3 + 11 ;
        sp.setSpan(foregroundColorSpan3, startIndex3, endIndex3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(sp);
    }

  /**
   * Colors firstStr from index 6 up to the first "以上", the same rule as the first view of
   * setMedalDialogTextViewColor2.
   */
  public static void  setMedalDialogTextViewColor6( int secondColor,TextView textView, String firstStr) {
        SpannableString sp = new SpannableString(firstStr);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(secondColor);
        sp.setSpan(foregroundColorSpan, 6, firstStr.indexOf("以上"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }
}
