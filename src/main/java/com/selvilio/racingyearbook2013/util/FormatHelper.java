/*
 * Static display formatters for race data: grades, dollar amounts in the US locale, month/day/year
 * dates, person names, proper-cased text, and saddle-cloth colors chosen by a starter's program
 * position.
 */
package com.selvilio.racingyearbook2013.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatHelper {

    /**
     * ARGB background colors with full alpha, indexed by position minus one. There are 21 entries,
     * kept parallel to the text color table.
     */
    private static final int[] SADDLE_CLOTH_BACKGROUND_COLOR = { 0xFFFF0000, // 1: RED
            0xFFFFFFFF, // 2: WHITE
            0xFF0000FF, // 3: BLUE
            0xFFFFFF00, // 4: YELLOW
            0xFF008000, // 5: GREEN
            0xFF000000, // 6: BLACK
            0xFFFFA500, // 7: ORANGE
            0xFFFFC0CB, // 8: PINK
            0xFF40E0D0, // 9: TURQUOISE
            0xFF800080, // 10: PURPLE
            0xFFC0C0C0, // 11: SILVER
            0xFF32CD32, // 12: LIME GREEN
            0xFF8A2BE2, // 13: BLUE VIOLET
            0xFF808000, // 14: DARK YELLOW
            0xFFADA96E, // 15: KHAKI
            0xFF2B547E, // 16: DARK BLUE
            0xFF151B54, // 17: NAVY
            0xFF4E9258, // 18: FOREST GREEN
            0xFFC2DFFF, // 19: LIGHT BLUE
            0xFFE4287C, // 20: ROSE
            0xFFCCCCCC  // 21: GREY LIGHT
    };

    /**
     * Text color for the background at the same index, black or white for contrast.
     */
    private static final int[] SADDLE_CLOTH_TEXT_COLOR = { 0xFFFFFFFF, //  1: RED
            0xFF000000, //  2: WHITE
            0xFFFFFFFF, //  3: BLUE
            0xFF000000, //  4: YELLOW
            0xFFFFFFFF, //  5: GREEN
            0xFFFFFFFF, //  6: BLACK
            0xFF000000, //  7: ORANGE
            0xFF000000, //  8: PINK
            0xFF000000, //  9: TURQUOISE
            0xFFFFFFFF, // 10: PURPLE
            0xFFFFFFFF, // 11: SILVER
            0xFF000000, // 12: LIME GREEN
            0xFFFFFFFF, // 13: BLUE VIOLET
            0xFFFFFFFF, // 14: DARK YELLOW
            0xFF000000, // 15: KHAKI
            0xFFFFFFFF, // 16: DARK BLUE
            0xFFFFFFFF, // 17: NAVY
            0xFFFFFFFF, // 18: FOREST GREEN
            0xFF000000, // 19: LIGHT BLUE
            0xFFFFFFFF, // 20: ROSE
            0xFF000000  // 21: GREY LIGHT
    };

    /**
     * Matches a lowercase letter at the start of the string or right after a non-word character.
     * Group 1 keeps that separator so it can be written back.
     */
    private static final Pattern PROPER_CASE_PATTERN = Pattern.compile("(^|\\W)([a-z])");

    private FormatHelper() {
        // not used
    }

    public static String formatAsGrade(String grade) {
        // Keeps only the first character, so "3" gives "Gr.3". An empty string throws
        // StringIndexOutOfBoundsException. This one uses the default locale.
        return String.format("Gr.%s", grade.substring(0, 1));
    }

    public static String formatAsPurse(double purse) {
        // Rounds to whole dollars with grouping, so 1234567.5 gives "$1,234,568".
        return String.format(Locale.US, "$%,.0f", purse);
    }

    public static String formatAsWager(double wager) {
        // Two decimals with grouping, so 1500 gives "$1,500.00".
        return String.format(Locale.US, "$%,.2f", wager);
    }

    public static String formatAsPayoff(double payoff) {
        return String.format(Locale.US, "$%,.2f", payoff);
    }

    public static String formatAsDate(int year, int month, int day) {
        // Month and day are zero-padded and the year is not, so (2013, 7, 4) gives "07/04/2013".
        return String.format(Locale.US, "%02d/%02d/%d", month, day, year);
    }

    /**
     * Gives "Last, First Middle" for sorting. The middle name is added only when a first name is
     * present, so ("L", null, "M") gives just "L".
     */
    public static String formatAsFullNameForSorting(String lastName, String firstName, String middleName) {
        StringBuilder name = new StringBuilder(lastName);
        if (!TextHelper.isEmpty(firstName)) {
            name.append(", ").append(firstName);
            if (!TextHelper.isEmpty(middleName)) {
                name.append(" ").append(middleName);
            }
        }
        return name.toString();
    }

    /**
     * Gives "First Middle Last", skipping blank parts, so ("L", "F", "  ") gives "F L".
     */
    public static String formatAsFullName(String lastName, String firstName, String middleName) {
        StringBuilder name = new StringBuilder();
        if (!TextHelper.isEmpty(firstName)) {
            name.append(firstName).append(" ");
        }
        if (!TextHelper.isEmpty(middleName)) {
            name.append(middleName).append(" ");
        }
        name.append(lastName);
        return name.toString();
    }

    public static int getSaddleClothBackgroundColor(int position) {
        // Positions above 21 reuse the last color, so 22 gives the 21st entry. Position must be at
        // least 1, or the index is out of range.
        if (position > SADDLE_CLOTH_BACKGROUND_COLOR.length) return SADDLE_CLOTH_BACKGROUND_COLOR[SADDLE_CLOTH_BACKGROUND_COLOR.length - 1];
        return SADDLE_CLOTH_BACKGROUND_COLOR[position - 1];
    }

    public static int getSaddleClothTextColor(int position) {
        if (position > SADDLE_CLOTH_TEXT_COLOR.length) return SADDLE_CLOTH_TEXT_COLOR[SADDLE_CLOTH_TEXT_COLOR.length - 1];
        return SADDLE_CLOTH_TEXT_COLOR[position - 1];
    }

    public static String toProperCase(String str) {
        // The whole string is lowercased first, then each matched letter is uppercased, so "JOHN
        // O'NEIL-SMITH" gives "John O'Neil-Smith".
        Matcher match = PROPER_CASE_PATTERN.matcher(str.toLowerCase());
        StringBuffer buf = new StringBuffer(str.length());

        while (match.find()) {
            match.appendReplacement(buf, match.group(1) + match.group(2).toUpperCase());
        }

        match.appendTail(buf);
        return buf.toString();
    }
}
