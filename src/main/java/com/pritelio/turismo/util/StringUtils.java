package com.pritelio.turismo.util;

import java.text.Normalizer;
import java.util.List;

public class StringUtils {

    /**
     * Drops the accents, so "Café" gives "Cafe": NFD splits each accented letter into the letter
     * and combining marks, which are then removed.
     */
    public static String getOutAccents(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * SQL list of quoted values for an IN clause: ["1", "o'k"] gives "('1','o''k')", an empty
     * list gives "()". A quote inside a value is doubled, so it stays inside its literal.
     */
    public static String argsArrayToString(List<String> args) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < args.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append('\'').append(args.get(i).replace("'", "''")).append('\'');
        }
        return sb.append(')').toString();
    }
}
