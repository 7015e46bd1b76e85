/*
 * Reads text from app assets or any input stream into one string, and supplies a shared input
 * filter that rejects typed text containing anything other than ASCII letters, digits, underscore
 * or characters in the CJK range U+4E00 to U+9FA5. initAssets opens the named asset through the
 * context held by Utils and passes the stream to getString.
 */
package com.evtator.inforelease.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputUtils {
    public static String initAssets(String name) {
        try {
            // An IOException here, such as a missing asset name, is printed and turned into a null
            // return, so callers must handle null.
            return getString(Utils.getContext().getResources().getAssets().open(name));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Each line read gets a "\n" appended, so "a\r\nb" with no final newline comes back as
        // "a\nb\n". On a read error the exception is printed and the text read so far is returned.
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static InputFilter charnumfilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher m = pattern.matcher(source);
            // Null keeps the edit as typed, while "" drops the whole inserted chunk, so pasting
            // "ab!" inserts nothing rather than "ab".
            if (!m.find()) return null;
            else {
                ToastUtils.showShortToast("只能输入汉字,英文，数字");
                return "";
            }
        }
    };
}
