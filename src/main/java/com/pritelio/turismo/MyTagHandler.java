package com.pritelio.turismo;

import android.text.Editable;
import android.text.Html;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;

/**
 * Lists for Html.fromHtml: each item on its own line, "• " before ul items and "1. ", "2. "...
 * before ol items. Since API 24 fromHtml draws ul and li itself (li as a BulletSpan) and passes
 * only ol here, so closing an ol turns the bullets of its items into numbers.
 */
public class MyTagHandler implements Html.TagHandler {

    /**
     * One entry per open list: where it starts in the output and its next number (0 for ul).
     */
    private final ArrayDeque<int[]> lists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        boolean ordered = tag.equalsIgnoreCase("ol");
        if (ordered || tag.equalsIgnoreCase("ul")) {
            newLine(output);
            if (opening) {
                lists.push(new int[]{output.length(), ordered ? 1 : 0});
            } else {
                int start = lists.pop()[0];
                if (ordered) {
                    numberBullets(output, start);
                }
            }
        } else if (opening && tag.equalsIgnoreCase("li")) {
            newLine(output);
            int[] list = lists.peek();
            output.append(list != null && list[1] > 0 ? (list[1]++) + ". " : "\u2022 ");
        }
    }

    private static void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }

    /**
     * Replaces the BulletSpans from start on, in order, with "1. ", "2. "... The last one goes
     * first so the earlier positions stay valid.
     */
    private static void numberBullets(Editable output, int start) {
        BulletSpan[] bullets = output.getSpans(start, output.length(), BulletSpan.class);
        for (int i = bullets.length - 1; i >= 0; i--) {
            int at = output.getSpanStart(bullets[i]);
            output.removeSpan(bullets[i]);
            output.insert(at, (i + 1) + ". ");
        }
    }
}
