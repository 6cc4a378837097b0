/*
 * Holds one custom news entry of an aggregated feed as a Realm-persisted object that Parceler can
 * also carry between Android components. Every public getter and setter goes through a matching
 * realmGet$/realmSet$ accessor, so a Realm proxy subclass that overrides those accessors supplies
 * the stored values, while a plain instance just uses its own fields. getDetached copies every
 * field through the public getters into a new plain instance that no longer reads from Realm.
 * EpochComparator orders items by epoch with the largest first.
 */
package com.ixmerex.fan.app.adapter.aggregatedfeed;

import com.ixmerex.fan.model.realm.Attachment;
import com.ixmerex.fan.model.realm.Detachable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_ixmerex_fan_app_adapter_aggregatedfeed_AggregatedFeedCustomNewsItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Comparator;

import org.parceler.Parcel;

/**
 * The no-arg constructor and the public setters are what the paired Parcelable reader uses to
 * rebuild an instance field by field.
 */
@Parcel
public class AggregatedFeedCustomNewsItem extends RealmObject implements Detachable,
        com_ixmerex_fan_app_adapter_aggregatedfeed_AggregatedFeedCustomNewsItemRealmProxyInterface {
    /**
     * Realm primary key; since getDetached copies it unchanged, a detached copy keeps the same key
     * as its source.
     */
    @PrimaryKey
    private String id;

    private String summary;
    private String schoolId;
    private String teamId;
    private String sport;
    private String sourceId;
    private String sourceLink;

    private String byline;
    private String type;
    /**
     * A linked Realm object rather than a plain value; the Parcelable writer hands it to
     * Attachment's own writer.
     */
    private Attachment image;
    private String title;
    /**
     * The only field the comparator looks at; it is a primitive long, so it is never null.
     */
    private long epoch;
    private String description;
    private long _expirationTs;
    private long _ts;

    private String link;
    /**
     * Boxed so it can be null as well as true or false; the parcel format keeps all three states.
     */
    private Boolean linkToExternalBrowser;

    private String fullTextRaw;

    /**
     * Used by the Parcelable reader and by Realm; on a plain instance the instanceof check is
     * false and the body does nothing.
     */
    public AggregatedFeedCustomNewsItem() {
        // Realm proxies need their object context injected on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Each value is read through the public getters, so when other is a Realm-backed proxy, the
     * stored values are read and written into this instance's own fields.
     */
    public AggregatedFeedCustomNewsItem(AggregatedFeedCustomNewsItem other) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The order of copying has no effect: each setter writes one independent field.
        set_expirationTs(other.get_expirationTs());
        set_ts(other.get_ts());

        setId(other.getId());
        setSchoolId(other.getSchoolId());
        setSourceId(other.getSourceId());
        setSourceLink(other.getSourceLink());
        setSport(other.getSport());
        setSummary(other.getSummary());
        setTeamId(other.getTeamId());
        setType(other.getType());

        setEpoch(other.getEpoch());
        setFullTextRaw(other.getFullTextRaw());
        setTitle(other.getTitle());
        setLink(other.getLink());
        setLinkToExternalBrowser(other.getLinkToExternalBrowser());
        setByline(other.getByline());
        setDescription(other.getDescription());
        // The Attachment is assigned exactly as getImage returns it and is not detached here.
        setImage(other.getImage());
    }

    /**
     * Returns a new base-class instance, so its constructor skips the proxy context injection and
     * the copy stays a plain Java object.
     */
    @Override
    public AggregatedFeedCustomNewsItem getDetached() {
        return new AggregatedFeedCustomNewsItem(this);
    }

    /**
     * Public getters delegate instead of reading fields directly so that a proxy's overridden
     * realmGet$ accessor is the one that runs.
     */
    public String getByline() {
        return realmGet$byline();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public long getEpoch() {
        return realmGet$epoch();
    }

    public String getFullTextRaw() {
        return realmGet$fullTextRaw();
    }

    public String getId() {
        return realmGet$id();
    }

    public Attachment getImage() {
        return realmGet$image();
    }

    public String getLink() {
        return realmGet$link();
    }

    public Boolean getLinkToExternalBrowser() {
        return realmGet$linkToExternalBrowser();
    }

    public String getSchoolId() {
        return realmGet$schoolId();
    }

    public String getSourceId() {
        return realmGet$sourceId();
    }

    public String getSourceLink() {
        return realmGet$sourceLink();
    }

    public String getSport() {
        return realmGet$sport();
    }

    public String getSummary() {
        return realmGet$summary();
    }

    public String getTeamId() {
        return realmGet$teamId();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getType() {
        return realmGet$type();
    }

    public long get_expirationTs() {
        return realmGet$_expirationTs();
    }

    public long get_ts() {
        return realmGet$_ts();
    }

    /**
     * The base implementations of the proxy interface read the plain fields; these are what run on
     * a detached or newly constructed instance.
     */
    @Override
    public long realmGet$_expirationTs() {
        return _expirationTs;
    }

    @Override
    public long realmGet$_ts() {
        return _ts;
    }

    @Override
    public String realmGet$byline() {
        return byline;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public long realmGet$epoch() {
        return epoch;
    }

    @Override
    public String realmGet$fullTextRaw() {
        return fullTextRaw;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public Attachment realmGet$image() {
        return image;
    }

    @Override
    public String realmGet$link() {
        return link;
    }

    @Override
    public Boolean realmGet$linkToExternalBrowser() {
        return linkToExternalBrowser;
    }

    @Override
    public String realmGet$schoolId() {
        return schoolId;
    }

    @Override
    public String realmGet$sourceId() {
        return sourceId;
    }

    @Override
    public String realmGet$sourceLink() {
        return sourceLink;
    }

    @Override
    public String realmGet$sport() {
        return sport;
    }

    @Override
    public String realmGet$summary() {
        return summary;
    }

    @Override
    public String realmGet$teamId() {
        return teamId;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    /**
     * The base setters only assign fields; on a plain instance nothing is written to Realm.
     */
    @Override
    public void realmSet$_expirationTs(long _expirationTs) {
        this._expirationTs = _expirationTs;
    }

    @Override
    public void realmSet$_ts(long _ts) {
        this._ts = _ts;
    }

    @Override
    public void realmSet$byline(String byline) {
        this.byline = byline;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$epoch(long epoch) {
        this.epoch = epoch;
    }

    @Override
    public void realmSet$fullTextRaw(String fullTextRaw) {
        this.fullTextRaw = fullTextRaw;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$image(Attachment image) {
        this.image = image;
    }

    @Override
    public void realmSet$link(String link) {
        this.link = link;
    }

    @Override
    public void realmSet$linkToExternalBrowser(Boolean linkToExternalBrowser) {
        this.linkToExternalBrowser = linkToExternalBrowser;
    }

    @Override
    public void realmSet$schoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    @Override
    public void realmSet$sourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public void realmSet$sourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    @Override
    public void realmSet$sport(String sport) {
        this.sport = sport;
    }

    @Override
    public void realmSet$summary(String summary) {
        this.summary = summary;
    }

    @Override
    public void realmSet$teamId(String teamId) {
        this.teamId = teamId;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    /**
     * Public setters delegate to realmSet$ for the same reason the getters delegate to realmGet$.
     */
    public void setByline(String byline) {
        realmSet$byline(byline);
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public void setEpoch(long epoch) {
        realmSet$epoch(epoch);
    }

    public void setFullTextRaw(String fullTextRaw) {
        realmSet$fullTextRaw(fullTextRaw);
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public void setImage(Attachment image) {
        realmSet$image(image);
    }

    public void setLink(String link) {
        realmSet$link(link);
    }

    public void setLinkToExternalBrowser(Boolean linkToExternalBrowser) {
        realmSet$linkToExternalBrowser(linkToExternalBrowser);
    }

    public void setSchoolId(String schoolId) {
        realmSet$schoolId(schoolId);
    }

    public void setSourceId(String sourceId) {
        realmSet$sourceId(sourceId);
    }

    public void setSourceLink(String sourceLink) {
        realmSet$sourceLink(sourceLink);
    }

    public void setSport(String sport) {
        realmSet$sport(sport);
    }

    public void setSummary(String summary) {
        realmSet$summary(summary);
    }

    public void setTeamId(String teamId) {
        realmSet$teamId(teamId);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public void set_expirationTs(long _expirationTs) {
        realmSet$_expirationTs(_expirationTs);
    }

    public void set_ts(long _ts) {
        realmSet$_ts(_ts);
    }

    /**
     * Sorts newest first, assuming a larger epoch means a later item: the sign is flipped by
     * subtracting o1 from o2.
     */
    public static class EpochComparator implements Comparator<AggregatedFeedCustomNewsItem> {

        @Override
        public int compare(AggregatedFeedCustomNewsItem o1, AggregatedFeedCustomNewsItem o2) {
            // Example: o1.epoch 100 and o2.epoch 250 give a diff of 150, so the method returns 1
            // and o1 sorts after o2.
            long diff = o2.getEpoch() - o1.getEpoch();
            if(diff > 0) {
                return 1;
            } else if (diff == 0) {
                // Items with equal epochs compare as equal, so a stable sort keeps their existing
                // relative order.
                return 0;
            } else {
                // Example: o1.epoch 300 and o2.epoch 200 give a diff of -100, so o1 sorts first.
                return -1;
            }
        }
    }
}
