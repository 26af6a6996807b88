package com.pritelio.turismo.dto;

import java.util.ArrayList;

/**
 * The backend's content answer, {"msg": [...]}: the top-level items, each with its subtree.
 */
public class Info {

    private ArrayList<InfoItem> msg;

    public ArrayList<InfoItem> getMsg() {
        return msg;
    }
}
