/*
 * A serializable record for one attribute of an information item or complaint: a raw data string
 * whose meaning depends on a type tag. Gson maps the JSON keys informations_id and complains_id
 * onto the camel-case fields. The is* checks compare the tag against the type constants without
 * regard to case, and each returns false when no type is set. Serializable lets lists of these
 * travel inside a Bundle, as ImageFragment does.
 */
package com.pritelio.turismo.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InfoAttribute extends BaseEntity implements Serializable {

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_GPS = "gps";
    public static final String TYPE_EMAILS = "emails";
    public static final String TYPE_PHONE = "phone";

    /**
     * The payload, whose format depends on type; ImageFragment passes it to the image loader as
     * the image source.
     */
    private String data;
    @SerializedName(value = "informations_id")
    private String informationsId;
    private String type;
    @SerializedName(value = "complains_id")
    private String complainsId;
    /**
     * This field has no SerializedName, so with Gson's default naming it is read from the key
     * infoItemId as written.
     */
    private String infoItemId;

    @Override
    public String toString() {
        return "InfoAttribute{" +
                "data='" + data + '\'' +
                ", informationsId='" + informationsId + '\'' +
                ", type='" + type + '\'' +
                ", complainsId='" + complainsId + '\'' +
                ", infoItemId='" + infoItemId + '\'' +
                '}';
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getInformationsId() {
        return informationsId;
    }

    public void setInformationsId(String informationsId) {
        this.informationsId = informationsId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComplainsId() {
        return complainsId;
    }

    public void setComplainsId(String complainsId) {
        this.complainsId = complainsId;
    }

    public String getInfoItemId() {
        return infoItemId;
    }

    public void setInfoItemId(String infoItemId) {
        this.infoItemId = infoItemId;
    }

    /**
     * The match ignores case, so "VIDEO" or "Video" also count; a null type never matches this
     * check or any of the sibling checks.
     */
    public boolean isVideo() {
        if (type == null) return false;
        return type.equalsIgnoreCase(TYPE_VIDEO);
    }

    public boolean isAudio() {
        if (type == null) return false;
        return type.equalsIgnoreCase(TYPE_AUDIO);
    }

    public boolean isGps() {
        if (type == null) return false;
        return type.equalsIgnoreCase(TYPE_GPS);
    }

    public boolean isEmails() {
        if (type == null) return false;
        return type.equalsIgnoreCase(TYPE_EMAILS);
    }

    public boolean isPhone() {
        if (type == null) return false;
        return type.equalsIgnoreCase(TYPE_PHONE);
    }

    public boolean isImage() {
        if (type == null) return false;
        return type.equalsIgnoreCase(TYPE_IMAGE);
    }
}
