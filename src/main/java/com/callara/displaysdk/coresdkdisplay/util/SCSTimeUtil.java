/*
 * Converts VAST time offsets into milliseconds and formats millisecond durations for display. An
 * offset can be a whole percentage such as "25%", a plain number of seconds, or a clock string
 * such as "00:03:04.500". Every parser returns -1 on failure, and the dispatching methods try the
 * percentage form before the duration form. Formatting splits a duration into whole hours, minutes
 * and seconds and zero-pads each to two digits.
 */
package com.callara.displaysdk.coresdkdisplay.util;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SCSTimeUtil {

    private static final int NUMBER_OF_MILLISECONDS_PER_SECOND = 1000;
    private static final int NUMBER_OF_SECONDS_PER_HOUR = 3600;
    private static final int NUMBER_OF_SECONDS_PER_MINUTES = 60;

    /**
     * Result of timeOffsetType; only the form is classified, not the value.
     */
    public enum TimeOffsetType {
        PERCENTAGE,
        DURATION,
        INVALID
    }

    /**
     * Takes string time offset as from VAST specification and valdiates that it conforms to standards.
     *
     * @param timeOffsetFromVast Either a percentage (for example 25%) or a duration (for example 00:03:04.500)
     * @return TimeOffsetType.PERCENTAGE | TimeOffsetType.DURATION | TimeOffsetType.INVALID
     */

    @NonNull
    public static TimeOffsetType timeOffsetType(@Nullable String timeOffsetFromVast) {
        // The percentage check passes a total of 1 only to test validity: "25%" gives (int)(25 * 1
        // / 100.0) = 0, which is not -1, so it counts as PERCENTAGE.
        if (timeOffsetFromVast == null || timeOffsetFromVast.isEmpty()) {
            return TimeOffsetType.INVALID;
        } else if (parsePercentageTimeOffset(timeOffsetFromVast, 1) != -1) {
            return TimeOffsetType.PERCENTAGE;

        } else if (parseDurationTimeOffset(timeOffsetFromVast) != -1) {
            return TimeOffsetType.DURATION;
        }

        return TimeOffsetType.INVALID;
    }

    /**
     * @param timeOffset             Time offset from VAST specification in either seconds or percent
     * @param contentTotalDurationMS The duration of the Content video
     * @return If String is correct check to the vast specification there will be a result in milli seconds,
     * if no the result will be -1
     */

    public static int parseTimeOffset(@Nullable String timeOffset, long contentTotalDurationMS) {
        // The matching parser runs twice, once to test and once to return. For example, "50%" with
        // 60000 gives 30000, and "00:01:30" gives 90000.
        if (timeOffset == null || timeOffset.isEmpty()) {
            return -1;
        } else if (parsePercentageTimeOffset(timeOffset, contentTotalDurationMS) != -1) {
            return parsePercentageTimeOffset(timeOffset, contentTotalDurationMS);

        } else if (parseDurationTimeOffset(timeOffset) != -1) {
            return parseDurationTimeOffset(timeOffset);
        }

        return -1;
    }


    /**
     * Parse VAST time duration in the percentage format, #%, and translate the result into millisec
     * accodring to the provided timebase.
     *
     * @param timeDuration           - Time offset string.
     * @param contentTotalDurationMS - The duration of the content object in milliseconds to which the percentage
     *                               is referenced as per the VAST specification.
     * @return the offset in milliseconds accodring to the contentTotalDurationMS, or -1 if invalid.
     */

    public static int parsePercentageTimeOffset(@NonNull String timeDuration, long contentTotalDurationMS) {
        final int percentageOffset;
        try {
            final int percentage = parsePercentageTimeOffset(timeDuration);
            if (percentage == -1)
                return -1;
            // The product is computed as a long before the double division, and the cast
            // truncates: 25% of 60001 is 15000.25, which becomes 15000.
            percentageOffset = (int) (percentage * contentTotalDurationMS / 100.0);
        } catch (final NumberFormatException e) {
            return -1;
        }

        return percentageOffset;
    }

    /**
     * Parse VAST time duration in the percentage format, #%, and translate the result into integer.
     *
     * @param timeDuration - Time offset string.
     * @return the percentage value only in integer format, or -1 if invalid.
     */
    public static int parsePercentageTimeOffset(@NonNull String timeDuration) {
        int offsetPercentage = -1;
        try {
            // Only a trailing % and a whole number from 0 to 100 are accepted. "12.5%" fails
            // parseInt and "150%" is out of range, so both yield -1.
            if (!timeDuration.endsWith("%")) return -1;
            timeDuration = timeDuration.substring(0, timeDuration.length() - 1);
            offsetPercentage = Integer.parseInt(timeDuration);
            if (offsetPercentage < 0 || offsetPercentage > 100)
                offsetPercentage = -1;
        } catch (final NumberFormatException ignored) {
        }
        return offsetPercentage;
    }

    /**
     * Parse VAST time duration in seconds or in the form of H:M:S and translate the result into milli sec.
     *
     * @param timeDuration - Time offset string.
     * @return the offset in milli sec format value only in integer format, or -1 if invalid.
     */
    @SuppressLint("SimpleDateFormat")
    public static int parseDurationTimeOffset(@NonNull String timeDuration) {
        int durationMs = -1;
        try {
            // A plain number is read as seconds, so "12.5" gives 12500.
            final double durationSec = Double.parseDouble(timeDuration);
            durationMs = (int) (durationSec * NUMBER_OF_MILLISECONDS_PER_SECOND);
        } catch (final NumberFormatException ignored) {
            // Clock strings get a fraction of exactly three digits. "00:03:04" becomes
            // "00:03:04.000", "00:03:04.5" gets two zeros appended, and "00:00:01.23456" is cut to
            // ".234", which truncates rather than rounds.
            int secondIndex = timeDuration.indexOf('.');
            if (secondIndex < 0) {
                secondIndex = timeDuration.length();
                timeDuration = timeDuration + (".");
            }
            // pad the milliseconds part to three digits, then cut any extra digits
            for (int x = 3 - (timeDuration.length() - 1 - secondIndex); x > 0; x--) {
                timeDuration = timeDuration + ("0");
            }
            timeDuration = timeDuration.substring(0, secondIndex + 4);
            // Strict parsing rejects out-of-range fields, such as 75 minutes, instead of rolling
            // them over.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
            sdf.setLenient(false);
            Date durationDate, refDate;
            try {
                // The reference is parsed with the same formatter and time zone as the value, so
                // the zone offset cancels in the subtraction at the end.
                refDate = sdf.parse("00:00:00.000");
            } catch (final ParseException pe) {
                return -1;
            }
            try {
                durationDate = sdf.parse(timeDuration);
            } catch (final ParseException pe) {
                // Strings without hours, such as "03:04.500", fail the first pattern and are
                // retried as minutes and seconds.
                sdf = new SimpleDateFormat("mm:ss.SSS");
                try {
                    durationDate = sdf.parse(timeDuration);
                } catch (final ParseException pe2) {
                    return -1;
                }
            }

            if (durationDate != null && refDate != null) {
                // The difference of the epoch times is the duration: "00:03:04.500" gives 184500.
                durationMs = (int) (durationDate.getTime() - refDate.getTime());
            }
        }
        return durationMs;
    }


    /**
     * Whole hours, minutes and seconds of a duration, with hours not capped at 24.
     */
    static class TimeTuple {

        TimeTuple(long hours, long minutes, long seconds) {
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }

        long hours;
        long minutes;
        long seconds;
    }

    @NonNull
    static TimeTuple timeTupleFromDuration(long duration) {

        // Milliseconds are truncated to whole seconds first. For example, 3725999 becomes 3725 s,
        // which is 1 hour, 2 minutes and 5 seconds.
        long secondsDuration = duration / NUMBER_OF_MILLISECONDS_PER_SECOND;

        long hours = secondsDuration / NUMBER_OF_SECONDS_PER_HOUR;
        long minutes = secondsDuration % NUMBER_OF_SECONDS_PER_HOUR / NUMBER_OF_SECONDS_PER_MINUTES;
        long seconds = (secondsDuration % NUMBER_OF_SECONDS_PER_HOUR) % NUMBER_OF_SECONDS_PER_MINUTES;

        return new TimeTuple(hours, minutes, seconds);
    }

    @Nullable
    static String paddedStringDuration(long duration, int numberOfDigits) {
        // Returns null for negative values or values longer than numberOfDigits. With 2 digits, 7
        // becomes "07" and 123 yields null.
        if (duration < 0) return null;

        String stringDuration = String.valueOf(duration);

        int paddingSize = numberOfDigits - stringDuration.length();
        if (paddingSize < 0)
            return null;

        // A new char array holds '\0' characters, which are replaced to form the run of '0'
        // padding.
        String pad = new String(new char[paddingSize]).replace("\0", "0");
        return pad + stringDuration;
    }

    @Nullable
    public static String timeRepresentationFromDuration(long duration) {
        if (duration < 0) return null;


        long secondsDuration = duration / NUMBER_OF_MILLISECONDS_PER_SECOND;

        TimeTuple timeTuple = timeTupleFromDuration(duration);
        String seconds = paddedStringDuration(timeTuple.seconds, 2);
        String minutes = paddedStringDuration(timeTuple.minutes, 2);

        // Durations under an hour print as "MM:SS" (125000 gives "02:05"). Longer ones print as
        // "HH:MM:SS" (3725000 gives "01:02:05").
        if (secondsDuration < NUMBER_OF_SECONDS_PER_HOUR) {
            if (minutes == null || seconds == null) return null;
            return minutes + ":" + seconds;
        } else {
            String hours = paddedStringDuration(timeTuple.hours, 2);

            if (hours == null || minutes == null || seconds == null) return null;
            return hours + ":" + minutes + ":" + seconds;
        }
    }

    public static String timestampForVastMacro() {
        // Uses the current time in the default time zone. ZZ writes the offset in RFC 822 form,
        // such as +0200, with no colon.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", Locale.getDefault());
        return timeFormat.format(new Date());
    }
}
