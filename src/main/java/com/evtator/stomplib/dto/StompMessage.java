package com.evtator.stomplib.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A STOMP frame: command, headers and body. compile() writes it for the wire and from() reads one,
 * with the header escapes of STOMP 1.2.
 */
public class StompMessage {
    private final String mCommand;
    private final List<StompHeader> mHeaders;
    private final String mPayload;

    public StompMessage(String command, List<StompHeader> headers, String payload) {
        mCommand = command;
        mHeaders = headers == null ? new ArrayList<StompHeader>() : headers;
        mPayload = payload;
    }

    public String getStompCommand() {
        return mCommand;
    }

    public String getPayload() {
        return mPayload;
    }

    public String findHeader(String key) {
        for (StompHeader header : mHeaders) {
            if (header.getKey().equals(key)) {
                return header.getValue();
            }
        }
        return null;
    }

    public String compile() {
        // CONNECT and CONNECTED frames are written and read without escapes
        boolean raw = mCommand.startsWith("CONNECT");
        StringBuilder frame = new StringBuilder(mCommand).append('\n');
        for (StompHeader header : mHeaders) {
            frame.append(raw ? header.getKey() : escape(header.getKey())).append(':')
                    .append(raw ? header.getValue() : escape(header.getValue())).append('\n');
        }
        frame.append('\n');
        if (mPayload != null) {
            frame.append(mPayload);
        }
        return frame.append('\u0000').toString();
    }

    /** Reads one frame; null for a heart-beat (end of line only). */
    public static StompMessage from(String data) {
        if (data == null || data.trim().isEmpty()) {
            return null;
        }
        data = data.replaceFirst("^[\r\n]+", "");
        int bodyStart = data.indexOf("\n\n");
        String head = bodyStart < 0 ? data : data.substring(0, bodyStart);
        String body = bodyStart < 0 ? "" : data.substring(bodyStart + 2);
        int end = body.indexOf('\u0000');
        if (end >= 0) {
            body = body.substring(0, end);
        }
        String[] lines = head.replace("\r", "").replaceFirst("^\n+", "").split("\n");
        boolean raw = lines[0].startsWith("CONNECT");
        List<StompHeader> headers = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                String key = lines[i].substring(0, colon), value = lines[i].substring(colon + 1);
                headers.add(new StompHeader(raw ? key : unescape(key), raw ? value : unescape(value)));
            }
        }
        return new StompMessage(lines[0], headers, body);
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                out.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 'c' ? ':' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
