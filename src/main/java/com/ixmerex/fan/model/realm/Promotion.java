/*
 * A Realm-stored promotion, keyed by id: its name, description, start and end epochs, expiry,
 * teams, image and audio streams.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Unlike Act and Game, a promotion may belong to several teams through teamIds, and it carries a
 * formatted description instead of audio titles.
 */
public class Promotion extends RealmObject {

    /**
     * Realm keeps id unique within the Promotion table.
     */
    @PrimaryKey
    private String id;
    private String name;
    private String formattedDescription;
    /**
     * epoch and endEpoch are primitive and read 0 when unset, while expiresAt below is a boxed
     * Long that can be null.
     */
    private long epoch;
    private long endEpoch;
    /**
     * Null here means no expiry was set. It is a separate value from endEpoch, and unboxing a null
     * one to long throws NullPointerException.
     */
    private Long expiresAt;
    /**
     * A list of plain strings that Realm stores as primitive values, not as links to Team records.
     */
    private RealmList<String> teamIds;
    private Attachment image;
    private RealmList<Audio> audio;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFormattedDescription() {
        return formattedDescription;
    }

    public long getEpoch() {
        return epoch;
    }

    public long getEndEpoch() {
        return endEpoch;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public RealmList<String> getTeamIds() {
        return teamIds;
    }

    public Attachment getImage() {
        return image;
    }

    public RealmList<Audio> getAudio() {
        return audio;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFormattedDescription(String formattedDescription) {
        this.formattedDescription = formattedDescription;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public void setEndEpoch(long endEpoch) {
        this.endEpoch = endEpoch;
    }

    public void setExpiresAt(Long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setTeamIds(RealmList<String> teamIds) {
        this.teamIds = teamIds;
    }

    public void setImage(Attachment image) {
        this.image = image;
    }

    public void setAudio(RealmList<Audio> audio) {
        this.audio = audio;
    }
}
