/*
 * Parses version strings such as 1.2.3 or 1.2.3-rc.2 into numeric parts plus an optional lowercase
 * mark with its number, and orders them. Numbers are compared first, then a plain release ranks
 * above a marked one, then marks are compared alphabetically, then mark numbers.
 */
package com.lannonex.communityassistant.data.model.version;

import androidx.annotation.NonNull;

import java.util.Objects;

public class VersionCode implements Comparable<VersionCode> {
    private int major;
    private int minor;
    private int patch;
    private String mark;
    private int markCode;

    /**
     * "1.2.3" fills major, minor and patch. A dash suffix such as "1.2.3-beta.4" also gives mark
     * "beta", markCode 4. Any other shape keeps the defaults. Non-numeric parts throw
     * NumberFormatException.
     */
    public VersionCode(String code) {
        major = 0;
        minor = 0;
        patch = 0;
        mark = null;
        markCode = 0;

        // Only the text between the first and second dash is read as the mark; anything after a
        // second dash is ignored.
        String[] parts = code.split("-");
        if (parts.length > 1) {
            String[] markParts = parts[1].split("\\.");
            // A mark needs exactly one dot, so a bare suffix like beta leaves mark null and the
            // value compares as a release.
            if (markParts.length == 2) {
                mark = markParts[0].toLowerCase();
                markCode = Integer.parseInt(markParts[1]);
            }
        }
        if (parts.length > 0) {
            String[] numbers = parts[0].split("\\.");
            if (numbers.length == 3) {
                major = Integer.parseInt(numbers[0]);
                minor = Integer.parseInt(numbers[1]);
                patch = Integer.parseInt(numbers[2]);
            }
        }
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    public String getMark() {
        return mark;
    }

    public int getMarkCode() {
        return markCode;
    }

    /**
     * Example: 1.2.3-alpha.5 is below 1.2.3-beta.1 because alpha sorts before beta, and
     * 1.2.3-beta.1 is below 1.2.3-beta.2 by mark number.
     */
    @Override
    public int compareTo(VersionCode o) {
        if (major != o.major) {
            return Integer.compare(major, o.major);
        } else if (minor != o.minor) {
            return Integer.compare(minor, o.minor);
        } else if (patch != o.patch) {
            return Integer.compare(patch, o.patch);
        } else if (!Objects.equals(mark, o.mark)) {
            // 无标记的正式版高于同号的预发布版
            return mark == null ? 1 : o.mark == null ? -1 : mark.compareToIgnoreCase(o.mark);
        } else if (markCode != o.markCode) {
            return Integer.compare(markCode, o.markCode);
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // The mark is dropped, so 1.2.3-beta.4 and 1.2.3 print the same.
        return major + "." + minor + "." + patch;
    }
}
