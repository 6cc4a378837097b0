/*
 * A Realm-stored feed entry that holds the fields for both news stories and social or media posts,
 * plus an optional sponsor. Entries are made in two ways: from an AggregatedFeedCustomNewsItem,
 * which fills only the news fields, or by copying another entry through getDetached and the copy
 * constructor. Every copy is read and written through the getters and setters, so a field added to
 * the class is carried over only where a constructor names it. The nested comparator orders
 * entries by epoch, newest first, for display.
 */
package com.ixmerex.fan.app.adapter.aggregatedfeed;

import com.ixmerex.fan.model.realm.Attachment;
import com.ixmerex.fan.model.realm.Detachable;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Comparator;

public class AggregatedFeedItem extends RealmObject implements Detachable {

    /**
     * Both constructors copy this key from their source, so a copy has the same id as the entry it
     * came from and maps to the same Realm row.
     */
    @PrimaryKey
    private String id;

    private long _ts;
    private long _expirationTs;

    private String schoolId;
    private String sourceId;
    private String sourceLink;
    private String sport;
    private String summary;
    private String teamId;

    private String type;
    /**
     * The only field the comparator reads, so it alone decides feed order; entries with equal
     * epochs compare as equal.
     */
    private long epoch;
    private String title;
    private String link;
    private String byline;
    private String description;
    private Attachment attachmentImage;
    private String image;
    /**
     * Boxed, so it can be null as well as true or false, and callers that unbox it must handle
     * null; both constructors copy it from their source.
     */
    private Boolean linkToExternalBrowser;

    private String mediaType;
    private RealmList<String> mediaUrls;
    private String profilePictureUrl;
    private String username;
    private String subtitle;
    private String unformattedDescription;
    private String formattedDescription;
    private String sourceType;
    private String fullTextRaw;
    private String url;
    private Attachment thumbnail;
    private Attachment sponsorImage;
    private String sponsorExternalUrl;

    public AggregatedFeedItem() {}

    /**
     * Fills the news fields only. Media, profile, username, sourceType, url, subtitle, both
     * description variants, thumbnail and sponsor fields stay null, and mediaUrls stays null
     * rather than empty.
     */
    public AggregatedFeedItem(AggregatedFeedCustomNewsItem item) {
        set_expirationTs(item.get_expirationTs());
        set_ts(item.get_ts());

        setId(item.getId());
        setSchoolId(item.getSchoolId());
        setSourceId(item.getSourceId());
        setSourceLink(item.getSourceLink());
        setSport(item.getSport());
        setSummary(item.getSummary());
        setTeamId(item.getTeamId());
        setType(item.getType());
        setEpoch(item.getEpoch());
        setFullTextRaw(item.getFullTextRaw());
        setTitle(item.getTitle());
        setLink(item.getLink());
        setByline(item.getByline());
        setDescription(item.getDescription());
        // The source's getImage result goes into attachmentImage, the Attachment field, while the
        // plain string image field is left null.
        setAttachmentImage(item.getImage());

        setLinkToExternalBrowser(item.getLinkToExternalBrowser());
    }

    @Override
    public AggregatedFeedItem getDetached() {
        // Returns a new object built with the copy constructor, which Realm treats as unmanaged,
        // so it can be held or changed outside a Realm transaction without touching the stored
        // row.
        return new AggregatedFeedItem(this);
    }

    /**
     * Copies by reading the source's getters, so it works on a managed source as well as a plain
     * one. Attachment and list values are passed on by reference, not copied field by field.
     */
    public AggregatedFeedItem(AggregatedFeedItem item) {
        set_expirationTs(item.get_expirationTs());
        set_ts(item.get_ts());

        setId(item.getId());
        setSchoolId(item.getSchoolId());
        setSourceId(item.getSourceId());
        setSourceLink(item.getSourceLink());
        setSport(item.getSport());
        setSummary(item.getSummary());
        setTeamId(item.getTeamId());
        setType(item.getType());
        setEpoch(item.getEpoch());
        setFullTextRaw(item.getFullTextRaw());
        setTitle(item.getTitle());
        setLink(item.getLink());
        setByline(item.getByline());
        setDescription(item.getDescription());
        // Both image forms are copied: the string here and the Attachment on the next call, since
        // either one may be the one that is set.
        setImage(item.getImage());

        setAttachmentImage(item.getAttachmentImage());

        setMediaType(item.getMediaType());
        // The same list reference is handed over, so the copy and the source point at one list
        // object.
        setMediaUrls(item.getMediaUrls());
        setProfilePictureUrl(item.getProfilePictureUrl());
        setUsername(item.getUsername());
        setSourceType(item.getSourceType());
        setUrl(item.getUrl());
        setSubtitle(item.getSubtitle());
        setUnformattedDescription(item.getUnformattedDescription());
        setFormattedDescription(item.getFormattedDescription());
        setThumbnail(item.getThumbnail());
        setSponsorImage(item.getSponsorImage());
        setSponsorExternalUrl(item.getSponsorExternalUrl());

        setLinkToExternalBrowser(item.getLinkToExternalBrowser());
    }

    public Attachment getAttachmentImage() {
        return attachmentImage;
    }

    public String getByline() {
        return byline;
    }

    public String getDescription() {
        return description;
    }

    public long getEpoch() {
        return epoch;
    }

    public String getFormattedDescription() {
        return formattedDescription;
    }

    public String getFullTextRaw() {
        return fullTextRaw;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public Boolean getLinkToExternalBrowser() {
        return linkToExternalBrowser;
    }

    public String getMediaType() {
        return mediaType;
    }

    public RealmList<String> getMediaUrls() {
        return mediaUrls;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getSponsorExternalUrl() {
        return sponsorExternalUrl;
    }

    public Attachment getSponsorImage() {
        return sponsorImage;
    }

    public String getSport() {
        return sport;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public String getTeamId() {
        return teamId;
    }

    public Attachment getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUnformattedDescription() {
        return unformattedDescription;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public long get_expirationTs() {
        return _expirationTs;
    }

    public long get_ts() {
        return _ts;
    }

    public void setAttachmentImage(Attachment attachmentImage) {
        this.attachmentImage = attachmentImage;
    }

    public void setByline(String byline) {
        this.byline = byline;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public void setFormattedDescription(String formattedDescription) {
        this.formattedDescription = formattedDescription;
    }

    public void setFullTextRaw(String fullTextRaw) {
        this.fullTextRaw = fullTextRaw;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkToExternalBrowser(Boolean linkToExternalBrowser) {
        this.linkToExternalBrowser = linkToExternalBrowser;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaUrls(RealmList<String> mediaUrls) {
        this.mediaUrls = mediaUrls;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setSponsorExternalUrl(String sponsorExternalUrl) {
        this.sponsorExternalUrl = sponsorExternalUrl;
    }

    public void setSponsorImage(Attachment sponsorImage) {
        this.sponsorImage = sponsorImage;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setThumbnail(Attachment thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnformattedDescription(String unformattedDescription) {
        this.unformattedDescription = unformattedDescription;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void set_expirationTs(long _expirationTs) {
        this._expirationTs = _expirationTs;
    }

    public void set_ts(long _ts) {
        this._ts = _ts;
    }

    /**
     * Pass this to a sort such as Collections.sort to put the newest entries first; items with
     * equal epochs keep their relative order under a stable sort.
     */
    public static class EpochComparator implements Comparator<AggregatedFeedItem> {
        /*
         * Epochs represent time associated with the item.
         * Most recent items should be first (i.e. most recent item should appear at the top of the list)
         *
         * a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
         */
        @Override
        public int compare(AggregatedFeedItem lhs, AggregatedFeedItem rhs) {
            // The operands are reversed (rhs minus lhs), and that reversal is what gives
            // newest-first order. For example, lhs 100 and rhs 250 give 150, which returns 1, so
            // lhs sorts after the newer rhs.
            long difference = rhs.getEpoch() - lhs.getEpoch();

            // The long difference is reduced to 1, 0 or -1 here rather than cast to int, because a
            // cast could cut off the high bits and flip the sign for epochs far apart.
            if (difference > 0) {
                return 1;
            }

            if (difference == 0) {
                return 0;
            }

            // Reached only when the difference is negative, meaning lhs is newer, so lhs goes
            // first.
            return -1;
        }
    }
}
