/*
 * Extracts a timestamp, phone number, contact name and recording type from call-recording file
 * names. Phone and contact parsing choose a name format by the ROM that RomUtils detects. Other
 * ROMs take the phone as the text before the first underscore and get a null contact name.
 */
package com.lannonex.communityassistant.util;

import com.lannonex.communityassistant.data.model.recording.RecordingFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordingFilenameParserCall {

    /**
     * Instance field shared by getDate calls; it parses the fourteen-digit yyyyMMddHHmmss stamp in
     * the default time zone.
     */
    SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");


    /**
     * Takes the segment after the first underscore, up to its first dot, so a name shaped
     * prefix_stamp.ext yields the stamp in epoch milliseconds. A parse failure returns 0, and a
     * name without an underscore throws on the index access.
     */
    public long getDate(String filename) {
        String dateString = filename.split("_")[1].split("\\.")[0];
        Date date = null;
        try {
            date = fileDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            return date.getTime();
        } else {
            return 0;
        }
    }


    public String getPhone(String filename) {
        // 得到聊天文件电话号码
        String phone = "";
        if (RomUtils.isEmui()) {
            phone = getRecordFilePhoneHuawei(filename);
        } else if (RomUtils.isMiui()) {
            phone = getRecordFilePhoneMIUI(filename);
        } else {
            phone = filename.split("_")[0];
        }
        return phone;
    }

    public int getDefaultRecordingType() {
        return RecordingFile.RecordingType.PhoneCall.ordinal();
    }

    /**
     * The filename is ignored, so every recording is reported as PhoneCall.
     */
    public int getRecordingType(String filename) {
        return RecordingFile.RecordingType.PhoneCall.ordinal();
    }

    public String getContactName(String filename) {
        String contactName = null;

        if (RomUtils.isEmui()) {
            contactName = getRecordFileContactNameHuawei(filename);
        } else if (RomUtils.isMiui()) {
            contactName = getRecordFileContactNameMIUI(filename);
        }
        return contactName;
    }



    public static String getRecordFilePhoneMIUI(String fileName) {
        String phone = fileName.split("_")[0];
        // For a head like Name(123) the phone is the text inside the last pair of parentheses,
        // 123. Without both parentheses the whole head is returned.
        if (phone.contains("(") && phone.contains(")")) {
            int start = phone.lastIndexOf("(");
            int end = phone.lastIndexOf(")");
            phone = phone.substring(start + 1, end);
        }
        return phone;
    }

    public static String getRecordFileContactNameMIUI(String fileName) {
        String contactName = fileName.split("_")[0];
        // For Name(123) the contact is everything before the last opening parenthesis, Name.
        if (contactName.contains("(") && contactName.contains(")")) {
            int end = contactName.lastIndexOf("(");
            contactName = contactName.substring(0, end);
        }
        return contactName;
    }

    public static String getRecordFilePhoneHuawei(String fileName) {
        // Spaces are stripped first. For Name@123 the phone is the segment after the first @, 123,
        // and getRecordFileContactNameHuawei takes the segment before it, Name.
        String phone = fileName.split("_")[0].replace(" ", "");
        if (phone.contains("@")) {
            phone = phone.split("@")[1];
        }
        return phone;
    }

    public static String getRecordFileContactNameHuawei(String fileName) {
        String contactName = fileName.split("_")[0].replace(" ", "");
        if (contactName.contains("@")) {
            contactName = contactName.split("@")[0];
        }
        return contactName;
    }
}
