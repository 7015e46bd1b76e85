package com.evtator.inforelease.util;

import java.util.HashMap;
import java.util.Map;

/**
 * MIME type of a file extension (lower case, without the dot), for the kinds of attachment the
 * app tells apart: pictures, audio, video and office documents. Anything else is "file/*".
 */
public class MimeUtils {

    private static final Map<String, String> EXTENSION_TO_MIME = new HashMap<String, String>();

    static {
        add("image/jpeg", "jpg", "jpeg");
        add("image/png", "png");
        add("image/gif", "gif");
        add("image/bmp", "bmp");
        add("image/webp", "webp");
        add("audio/mpeg", "mp3");
        add("audio/amr", "amr");
        add("audio/x-wav", "wav");
        add("audio/aac", "aac");
        add("audio/mp4", "m4a");
        add("video/mp4", "mp4");
        add("video/3gpp", "3gp");
        add("video/quicktime", "mov");
        add("video/x-msvideo", "avi");
        add("video/x-matroska", "mkv");
        add("application/msword", "doc");
        add("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        add("application/vnd.ms-excel", "xls");
        add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        add("application/vnd.ms-powerpoint", "ppt");
        add("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        add("application/pdf", "pdf");
        add("application/zip", "zip");
        add("text/plain", "txt");
    }

    private static void add(String mimeType, String... extensions) {
        for (String extension : extensions) {
            EXTENSION_TO_MIME.put(extension, mimeType);
        }
    }

    public static String getMimeType(String extension) {
        String mimeType = extension == null ? null : EXTENSION_TO_MIME.get(extension);
        return mimeType == null ? "file/*" : mimeType;
    }
}
