/*
 * Describes one track as four strings and moves them through a Parcel. writeToParcel writes title,
 * parentTitle, fileName and image in that order, and the Parcel constructor reads them back in the
 * same order through the main constructor, so both orders must change together.
 */
package com.pritelio.turismo.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio file for PlayerService. It travels in the "player_tracks" extra, and its id is the
 * file name.
 */
public class PlayerTrack implements Parcelable {

    private String title;
    private String parentTitle;
    private String fileName;
    private String image;

    public PlayerTrack(String title, String parentTitle, String fileName, String image) {
        this.title = title;
        this.parentTitle = parentTitle;
        this.fileName = fileName;
        this.image = image;
    }

    protected PlayerTrack(Parcel in) {
        // Java evaluates the arguments left to right, so the four reads follow the order that
        // writeToParcel wrote.
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * Compared with PlayerService.getCurrentTrackId().
     */
    public String getId() {
        // Two tracks pointing at the same file share an id, so either one is taken as the current
        // track.
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public String getFileName() {
        return fileName;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(parentTitle);
        dest.writeString(fileName);
        dest.writeString(image);
    }

    /**
     * getParcelableArrayListExtra uses this to rebuild the track list in PlayerService.
     */
    public static final Creator<PlayerTrack> CREATOR = new Creator<PlayerTrack>() {
        @Override
        public PlayerTrack createFromParcel(Parcel in) {
            return new PlayerTrack(in);
        }

        @Override
        public PlayerTrack[] newArray(int size) {
            return new PlayerTrack[size];
        }
    };
}
