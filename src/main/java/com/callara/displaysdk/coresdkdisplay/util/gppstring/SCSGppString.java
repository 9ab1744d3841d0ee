/*
 * Parses an IAB GPP string with its list of section ids in force (IABGPP_GppSID, ids separated by
 * "_") once in the constructor. The header, the first "~"-separated part, lists the ids of the
 * sections that follow it in order. Only the sections in force are consulted: the TCF EU section
 * (id 2) through SCSTcfString, and the US privacy section (id 6) through SCSCcpaString; other
 * sections set no limit. A section in force that the string does not carry means a faulty CMP,
 * reported with WrongCMPImplementationException.
 */
package com.callara.displaysdk.coresdkdisplay.util.gppstring;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.util.ccpastring.SCSCcpaString;
import com.callara.displaysdk.coresdkdisplay.util.tcfstring.SCSTcfString;

import java.util.ArrayList;
import java.util.List;

/**
 * GPP string.
 */
public class SCSGppString {
    public enum GppVersion {
        GPP_V_1(1),
        GPP_V_UNKNOWN(-1);

        private int value;

        GppVersion(int val) {
            this.value = val;
        }

        public int getValue() {
            return this.value;
        }

        static GppVersion versionForValue(int version) {
            if (version == 1) {
                return GPP_V_1;
            }
            return GPP_V_UNKNOWN;
        }
    }

    /**
     * Thrown when the stored consent values do not agree with each other.
     */
    public static class WrongCMPImplementationException extends Exception {
        public WrongCMPImplementationException(@NonNull String message) {
            super(message);
        }
    }

    private static final int HEADER_TYPE = 3;
    private static final int TCF_EU_V2_SECTION_ID = 2;
    private static final int US_PRIVACY_SECTION_ID = 6;

    @NonNull
    private String gppString;

    @NonNull
    private String gppSidString;

    @NonNull
    private GppVersion version;

    private boolean isValid = false;

    /**
     * Ids of the sections the string carries, in the order of the sections after the header.
     */
    @NonNull
    private List<Integer> sectionIds = new ArrayList<>();

    @NonNull
    private List<Integer> applicableSectionIds = new ArrayList<>();

    @NonNull
    private String[] sections;

    public SCSGppString(@NonNull String rawGppString, @NonNull String rawGppSidString, int gppVersion) {
        this.gppString = rawGppString;
        this.gppSidString = rawGppSidString;
        this.version = GppVersion.versionForValue(gppVersion);
        this.sections = rawGppString.split("~");

        try {
            for (String sid : rawGppSidString.split("_")) {
                applicableSectionIds.add(Integer.parseInt(sid.trim()));
            }
            boolean[] header = SCSTcfString.decodeBase64UrlBits(sections[0]);
            if (header != null && SCSTcfString.readInt(header, 0, 6) == HEADER_TYPE && SCSTcfString.readInt(header, 6, 6) == 1) {
                readSectionIds(header);
                isValid = version != GppVersion.GPP_V_UNKNOWN && sectionIds.size() == sections.length - 1;
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // A malformed id list or a truncated header leaves the string invalid.
        }
    }

    /**
     * Reads the header's section id list: a 12-bit count, then per entry a range flag and one
     * (single id) or two (range start and end) Fibonacci-coded offsets from the previous id.
     */
    private void readSectionIds(@NonNull boolean[] header) {
        int count = SCSTcfString.readInt(header, 12, 12);
        int[] position = {24};
        int lastId = 0;
        for (int i = 0; i < count; i++) {
            boolean isRange = header[position[0]++];
            int start = lastId + readFibonacci(header, position);
            lastId = isRange ? start + readFibonacci(header, position) : start;
            for (int id = start; id <= lastId; id++) {
                sectionIds.add(id);
            }
        }
    }

    /**
     * Reads one Fibonacci-coded integer, which ends with two consecutive 1 bits.
     */
    private static int readFibonacci(@NonNull boolean[] bits, @NonNull int[] position) {
        int value = 0;
        int previous = 1, current = 1;
        boolean lastBit = false;
        while (true) {
            boolean bit = bits[position[0]++];
            if (bit && lastBit) {
                return value;
            }
            if (bit) {
                value += current;
            }
            int next = previous + current;
            previous = current;
            current = next;
            lastBit = bit;
        }
    }

    @NonNull
    public String getGppString() {
        return gppString;
    }

    @NonNull
    public String getGppSidString() {
        return gppSidString;
    }

    @NonNull
    public GppVersion getVersion() {
        return version;
    }

    public boolean isValid() {
        return isValid;
    }

    public boolean canSendIds(@Nullable Context context) throws WrongCMPImplementationException {
        if (applicableSectionIds.contains(TCF_EU_V2_SECTION_ID)
                && !new SCSTcfString(getSection(TCF_EU_V2_SECTION_ID), true).canSendIds(context)) {
            return false;
        }
        if (applicableSectionIds.contains(US_PRIVACY_SECTION_ID)) {
            return new SCSCcpaString(getSection(US_PRIVACY_SECTION_ID)).canSendIds();
        }
        return true;
    }

    public boolean canSendLocation(@Nullable Context context) throws WrongCMPImplementationException {
        if (applicableSectionIds.contains(TCF_EU_V2_SECTION_ID)) {
            return new SCSTcfString(getSection(TCF_EU_V2_SECTION_ID), true).canSendLocation(context);
        }
        return true;
    }

    @NonNull
    private String getSection(int sectionId) throws WrongCMPImplementationException {
        int index = sectionIds.indexOf(sectionId);
        if (index < 0) {
            throw new WrongCMPImplementationException("GPP section " + sectionId + " is in force but missing from the GPP string");
        }
        return sections[index + 1];
    }
}
