/*
 * A Realm-stored act (a non-game event), keyed by id: its name, start and end epochs, team, image,
 * and the audio streams with their banner link, title and subtitle.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Each field below is stored as a column of this type's table. Every accessor reads or writes it
 * directly with no checks, so values are kept exactly as given.
 */
public class Act extends RealmObject {

    /**
     * Realm keeps id unique within the Act table, so it is the key by which a stored act is found
     * or updated.
     */
    @PrimaryKey
    private String id;
    private String name;
    /**
     * epoch and endEpoch are primitive longs, so an act whose times were never set reads 0 rather
     * than null.
     */
    private long epoch;
    private long endEpoch;
    private String teamId;
    private Attachment image;
    /**
     * An ordered list of linked Audio records. The getter hands back the list itself, so changes
     * made through it change this act's list.
     */
    private RealmList<Audio> audio;
    private String audioBannerExternalUrl;
    private String audioTitle;
    private String audioSubtitle;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getEpoch() {
        return epoch;
    }

    public long getEndEpoch() {
        return endEpoch;
    }

    public String getTeamId() {
        return teamId;
    }

    public Attachment getImage() {
        return image;
    }

    public RealmList<Audio> getAudio() {
        return audio;
    }

    public String getAudioBannerExternalUrl() {
        return audioBannerExternalUrl;
    }

    public String getAudioTitle() {
        return audioTitle;
    }

    public String getAudioSubtitle() {
        return audioSubtitle;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public void setEndEpoch(long endEpoch) {
        this.endEpoch = endEpoch;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setImage(Attachment image) {
        this.image = image;
    }

    public void setAudio(RealmList<Audio> audio) {
        this.audio = audio;
    }

    public void setAudioBannerExternalUrl(String audioBannerExternalUrl) {
        this.audioBannerExternalUrl = audioBannerExternalUrl;
    }

    public void setAudioTitle(String audioTitle) {
        this.audioTitle = audioTitle;
    }

    public void setAudioSubtitle(String audioSubtitle) {
        this.audioSubtitle = audioSubtitle;
    }
}
