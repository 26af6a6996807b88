/*
 * Carries one content node through parsing, storage and display: Gson sets the JSON fields
 * directly, other code fills the language variants and the runtime fields through setters, and the
 * screens read them through getters and small predicates. The predicates depend only on
 * categoryId, parentId, order, subTitle, title or value, so an item's answers change only when
 * those fields are set again. Identity rests on the inherited id alone: equals and hashCode both
 * read getId, so an item parsed from JSON and one loaded from storage with the same id count as
 * the same in sets and maps.
 */
package com.pritelio.turismo.dto;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A node of the content tree: menu entry, category, place or separator row. Gson fills it from the
 * backend's snake_case keys; InfoItemDao stores it with its text in three languages. Serializable
 * so it travels in intent extras. Equal items have the same id.
 */
public class InfoItem extends BaseEntity implements Serializable {

    /**
     * Fixed ids of the backend's content: the two menu entries tested by category id, and the
     * Alojamiento sub-categories tested by parent id.
     */
    public static final String ID_CATEGORY_ALOJAMIENTO = "20";
    public static final String ID_CATEGORY_ATRACTIVOS_CERCANOS_Y_DE_LA_REGION = "40";
    public static final String ID_PARENT_HOTELES = "21";
    public static final String ID_PARENT_RESIDENCIALES = "22";
    public static final String ID_PARENT_APART_HOTEL = "23";
    public static final String ID_PARENT_HOSTEL = "24";
    public static final String ID_PARENT_CAT_DAT = "25";

    /**
     * Matched against subTitle ignoring case, so "[Separador]" also marks a separator row.
     */
    private static final String SEPARATOR = "[separador]";

    @SerializedName(value = "parent_id")
    private String parentId;
    /**
     * Kept as the strings the backend sends; this class never parses or compares them.
     */
    private String left;
    private String right;
    private String depth;
    /**
     * The backend sends "es/@01011010@/pt/@01011010@/en" in title, sub_title and desc;
     * InfoItemBo splits them into these fields before saving.
     */
    private String title;
    private String titlePor;
    private String titleEn;
    @SerializedName(value = "sub_title")
    private String subTitle;
    private String subTitlePor;
    private String subTitleEn;
    private String desc;
    private String descPor;
    private String descEn;
    private String address;
    private String type;
    private String web;
    /**
     * Stays 0 when the key is missing, which matches neither isInicio nor isAjustes.
     */
    private int order;
    private String value;
    @SerializedName(value = "created_at")
    private String createdAt;
    @SerializedName(value = "updated_at")
    private String updatedAt;
    /**
     * The second-level menu entry this item descends from, and its first image.
     */
    private String categoryId;
    private String categoryUrl;
    /**
     * Has no setter, so only Gson fills it, from "children"; it is null when the key is missing,
     * and getChildren hands out the list itself.
     */
    private ArrayList<InfoItem> children;
    /**
     * Each list is null when its key is missing from the JSON, so callers check before iterating.
     */
    private ArrayList<InfoAttribute> audios;
    private ArrayList<InfoAttribute> emails;
    private ArrayList<InfoAttribute> gps;
    private ArrayList<InfoAttribute> images;
    private ArrayList<InfoAttribute> phones;
    private ArrayList<InfoAttribute> videos;

    /**
     * Not in the JSON: set from the gps attribute, the device location, the screens and the player.
     * A distancia of 0 metres means unknown.
     */
    private float latitude;
    private float longitude;
    private float distancia;
    private boolean selected;
    /**
     * False by default, so hasNoChilds reports true until setHasChilds(true) is called.
     */
    private boolean hasChilds;
    private boolean playing;
    private int duration;
    private int currentPosition;
    private String urlAudio;
    /**
     * An ordinary serializable field, so serializing an item for an extra also writes its parent
     * chain and its children lists.
     */
    private InfoItem parent;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getDepth() {
        return depth;
    }

    public void setDepth(String depth) {
        this.depth = depth;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitlePor() {
        return titlePor;
    }

    public void setTitlePor(String titlePor) {
        this.titlePor = titlePor;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitlePor() {
        return subTitlePor;
    }

    public void setSubTitlePor(String subTitlePor) {
        this.subTitlePor = subTitlePor;
    }

    public String getSubTitleEn() {
        return subTitleEn;
    }

    public void setSubTitleEn(String subTitleEn) {
        this.subTitleEn = subTitleEn;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDescPor() {
        return descPor;
    }

    public void setDescPor(String descPor) {
        this.descPor = descPor;
    }

    public String getDescEn() {
        return descEn;
    }

    public void setDescEn(String descEn) {
        this.descEn = descEn;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryUrl() {
        return categoryUrl;
    }

    public void setCategoryUrl(String categoryUrl) {
        this.categoryUrl = categoryUrl;
    }

    public ArrayList<InfoItem> getChildren() {
        return children;
    }

    public ArrayList<InfoAttribute> getAudios() {
        return audios;
    }

    public void setAudios(ArrayList<InfoAttribute> audios) {
        this.audios = audios;
    }

    public ArrayList<InfoAttribute> getEmails() {
        return emails;
    }

    public void setEmails(ArrayList<InfoAttribute> emails) {
        this.emails = emails;
    }

    public ArrayList<InfoAttribute> getGps() {
        return gps;
    }

    public void setGps(ArrayList<InfoAttribute> gps) {
        this.gps = gps;
    }

    public ArrayList<InfoAttribute> getImages() {
        return images;
    }

    public void setImages(ArrayList<InfoAttribute> images) {
        this.images = images;
    }

    public ArrayList<InfoAttribute> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<InfoAttribute> phones) {
        this.phones = phones;
    }

    public ArrayList<InfoAttribute> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<InfoAttribute> videos) {
        this.videos = videos;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getDistancia() {
        return distancia;
    }

    public void setDistancia(float distancia) {
        this.distancia = distancia;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getUrlAudio() {
        return urlAudio;
    }

    public void setUrlAudio(String urlAudio) {
        this.urlAudio = urlAudio;
    }

    public InfoItem getParent() {
        return parent;
    }

    public void setParent(InfoItem parent) {
        this.parent = parent;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setIsPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Negates the stored flag, so the answer is true for any item whose flag was never set.
     */
    public boolean hasNoChilds() {
        return !hasChilds;
    }

    public void setHasChilds(boolean hasChilds) {
        this.hasChilds = hasChilds;
    }

    /**
     * "350 m" below 1000 metres, else kilometres with one decimal, e.g. "1.2 km".
     */
    public String getDistanciaString() {
        // Rounding happens after the test, so 999.6 metres gives "1000 m", not "1.0 km"; 0, the
        // unknown case, gives "0 m".
        if (distancia < 1000) {
            return Math.round(distancia) + " m";
        }
        // Locale.US keeps a point as the decimal separator on any device; 1250 metres gives 1.25
        // and prints "1.3 km".
        return String.format(Locale.US, "%.1f km", distancia / 1000);
    }

    public boolean hasValue() {
        // A value of only spaces, e.g. "  ", counts as empty, as does null.
        return value != null && value.trim().length() > 0;
    }

    /**
     * True when Integer.valueOf accepts the value, e.g. a hotel's stars "4".
     */
    public boolean hasValueNumber() {
        try {
            // parseInt throws NumberFormatException for null too, so a missing value gives false;
            // unlike hasValue there is no trim, so "4 " with a space also gives false, while "-1"
            // gives true.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isSeparator() {
        // A null subTitle gives false, so ordinary items without a sub-title are never separators.
        return subTitle != null && subTitle.equalsIgnoreCase(SEPARATOR);
    }

    /**
     * Menu entries: order 1 is the home's inicio entry, order 9999 the settings entry.
     */
    public boolean isInicio() {
        return order == 1;
    }

    public boolean isAjustes() {
        return order == 9999;
    }

    /**
     * A top-level item is stored when its title is the mode, e.g. "turismo_es", ignoring case.
     */
    public boolean isPersistable(String mode) {
        // A null title never matches, so such a top-level item is not stored.
        return title != null && title.equalsIgnoreCase(mode);
    }

    public boolean isCategoryAlojamiento() {
        // The constant is the receiver, so a null categoryId gives false instead of throwing.
        return ID_CATEGORY_ALOJAMIENTO.equals(categoryId);
    }

    public boolean isCategoryAtractivosCercanosYDeLaRegion() {
        return ID_CATEGORY_ATRACTIVOS_CERCANOS_Y_DE_LA_REGION.equals(categoryId);
    }

    /**
     * True only for parent id 21; the other Alojamiento parents have their own tests below and
     * give false here.
     */
    public boolean isParentShowStars() {
        return ID_PARENT_HOTELES.equals(parentId);
    }

    public boolean isParentResidenciales() {
        return ID_PARENT_RESIDENCIALES.equals(parentId);
    }

    public boolean isParentApartHotel() {
        return ID_PARENT_APART_HOTEL.equals(parentId);
    }

    public boolean isParentHostel() {
        return ID_PARENT_HOSTEL.equals(parentId);
    }

    public boolean isParentCatDat() {
        return ID_PARENT_CAT_DAT.equals(parentId);
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal, so two items without an id are equal to
        // each other.
        return o instanceof InfoItem && TextUtils.equals(getId(), ((InfoItem) o).getId());
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, matching equals, where two null ids compare equal.
        return getId() == null ? 0 : getId().hashCode();
    }
}
