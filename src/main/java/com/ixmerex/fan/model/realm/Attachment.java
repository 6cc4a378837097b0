/*
 * A Realm-stored reference to an uploaded file: its id, media kind, content type, entity tag, URL
 * and timestamp. Attachment$$Parcelable carries it through a Parcel by these getters and setters.
 * getDetached returns a plain copy.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmObject;

import org.parceler.Parcel;

@Parcel
public class Attachment extends RealmObject implements Detachable {

    private String id;
    private String media;
    private String contentType;
    private String _etag;
    private String url;
    private long _ts;

    public Attachment() {}

    public Attachment(final Attachment attachment) {
        setId(attachment.getId());
        setMedia(attachment.getMedia());
        setContentType(attachment.getContentType());
        set_etag(attachment.get_etag());
        setUrl(attachment.getUrl());
        set_ts(attachment.get_ts());
    }

    @Override
    public Attachment getDetached() {
        return new Attachment(this);
    }

    public String getId() {
        return id;
    }

    public String getMedia() {
        return media;
    }

    public String getContentType() {
        return contentType;
    }

    public String get_etag() {
        return _etag;
    }

    public String getUrl() {
        return url;
    }

    public long get_ts() {
        return _ts;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void set_etag(String _etag) {
        this._etag = _etag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void set_ts(long _ts) {
        this._ts = _ts;
    }
}
