package com.pritelio.turismo.dto;

import java.io.Serializable;

/**
 * Entity stored by a BaseSqliteDao, which keys its rows on id. Serializable so the id travels with
 * the subclasses in a Bundle.
 */
public class BaseEntity implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
