/*
 * Models one whitelist person and writes it back out as XML. ParseUtils.parseCustomdata reads
 * records using the same child element names that toElement writes, so renaming a tag in one place
 * breaks the round trip. The photo update time drives the photo's file name, and new ids come from
 * a random UUID.
 */
package com.evtator.gatecontrollerlib.data;

import com.evtator.inforelease.util.TimeUtils;

import java.util.Date;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One person of a gate's whitelist, as a RECORD element of the whitelist XML: id, names, card
 * number and the time the photo last changed.
 */
public class CardHolderRecord extends BaseNameData {
    public static final String TAG_RECORD = "RECORD";

    public String s_id;
    public String c_name;
    public String card_no;
    /** yyyy-MM-dd HH:mm:ss */
    public String imagelastupdatetime = "";

    /**
     * Returns the current time in the pattern documented on imagelastupdatetime.
     */
    public static String creatNewUpdateTime() {
        return TimeUtils.getDateStr(new Date(), TimeUtils.FORMAT_yyyy_MM_dd_HH_mm_ss);
    }

    /** A person added on the phone gets an id of its own. */
    public void createNewSId() {
        // Removing the dashes leaves a 32-character hex string.
        s_id = UUID.randomUUID().toString().replace("-", "");
    }

    public String getShowNo() {
        return card_no == null ? "" : card_no;
    }

    /**
     * The photo's file name changes with its update time, so a new photo is never taken for the
     * old one.
     */
    public String getImageName() {
        if (s_id == null || s_id.isEmpty()) {
            return null;
        }
        // Keeping only the digits makes the time safe in a file name. A null or empty time gives a
        // name of the form s_id + "_.jpg".
        String time = imagelastupdatetime == null ? "" : imagelastupdatetime.replaceAll("\\D", "");
        return s_id + "_" + time + ".jpg";
    }

    public Element toElement(Document doc) {
        Element record = doc.createElement(TAG_RECORD);
        // Null fields are written as empty text, so every RECORD always has all five child
        // elements, in this order.
        String[][] fields = {{"s_id", s_id}, {"name", name}, {"c_name", c_name}, {"card_no", card_no},
                {"imagelastupdatetime", imagelastupdatetime}};
        for (String[] field : fields) {
            Element node = doc.createElement(field[0]);
            node.setTextContent(value(field[1]));
            record.appendChild(node);
        }
        return record;
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }
}
