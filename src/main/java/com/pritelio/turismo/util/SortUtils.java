package com.pritelio.turismo.util;

import com.pritelio.turismo.dto.InfoItem;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * In-place sorts of item lists. Collections.sort is stable, so sorting by name first and then by
 * another key keeps the names in order within each group.
 */
public class SortUtils {

    public static void sortByOrder(List<InfoItem> items) {
        Collections.sort(items, new Comparator<InfoItem>() {
            @Override
            public int compare(InfoItem a, InfoItem b) {
                return Integer.compare(a.getOrder(), b.getOrder());
            }
        });
    }

    /**
     * By title in the order of the current locale, where case and accents only break ties.
     */
    public static void sortAz(List<InfoItem> items) {
        Collections.sort(items, byTitle());
    }

    public static void sortZa(List<InfoItem> items) {
        Collections.sort(items, Collections.reverseOrder(byTitle()));
    }

    /**
     * Highest whole-number value first (hotel stars); values that are not numbers go last.
     */
    public static void sortByValueDescending(List<InfoItem> items) {
        Collections.sort(items, new Comparator<InfoItem>() {
            @Override
            public int compare(InfoItem a, InfoItem b) {
                return Integer.compare(number(b.getValue()), number(a.getValue()));
            }
        });
    }

    /**
     * By value text A-Z, as titles are compared.
     */
    public static void sortAzValue(List<InfoItem> items) {
        final Collator collator = Collator.getInstance();
        Collections.sort(items, new Comparator<InfoItem>() {
            @Override
            public int compare(InfoItem a, InfoItem b) {
                return collator.compare(text(a.getValue()), text(b.getValue()));
            }
        });
    }

    /**
     * Nearest first; a distance of 0 means unknown and goes last.
     */
    public static void sortMasCercano(List<InfoItem> items) {
        Collections.sort(items, new Comparator<InfoItem>() {
            @Override
            public int compare(InfoItem a, InfoItem b) {
                if (a.getDistancia() == 0 || b.getDistancia() == 0) {
                    return Boolean.compare(a.getDistancia() == 0, b.getDistancia() == 0);
                }
                return Float.compare(a.getDistancia(), b.getDistancia());
            }
        });
    }

    private static Comparator<InfoItem> byTitle() {
        final Collator collator = Collator.getInstance();
        return new Comparator<InfoItem>() {
            @Override
            public int compare(InfoItem a, InfoItem b) {
                return collator.compare(text(a.getTitle()), text(b.getTitle()));
            }
        };
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * The value as a whole number, or Integer.MIN_VALUE when it is none (parseInt rejects null too).
     */
    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }
}
