/*
 * A Realm-stored inventory record keyed by a required string id, with a required type, optional
 * text, cost, link, image, tags and relationship fields, and two long timestamps. Public getters
 * and setters delegate to realmGet$ and realmSet$ accessors on plain fields, so a Realm proxy
 * subclass can override them. getDetached returns a separate plain copy made by the copy
 * constructor. That constructor runs the image and tags through ModelUtil.detach and copies
 * everything else as returned.
 */
package com.ixmerex.fan.model.realm;

import com.ixmerex.fan.model.ModelUtil;
import com.ixmerex.fan.model.rewards.fragments.Relationship;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;
import io.realm.com_ixmerex_fan_model_realm_InventoryRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class Inventory extends RealmObject implements Model, Detachable,
        com_ixmerex_fan_model_realm_InventoryRealmProxyInterface {

    @Ignore private final Inventory detached = null;

    @PrimaryKey @Required private String id;
    @Required private String type;
    private String category;
    private String name;
    private String description;
    private Attachment image;
    private Tags _tags;
    private String externalId;
    /**
     * cost and urlToExternalBrowser are boxed, so they can hold null and their getters can return
     * null; unboxing them without a check throws NullPointerException.
     */
    private Double cost;
    private String url;
    private Relationship deepLinkResource;
    private String schoolId;
    private Boolean urlToExternalBrowser;
    /**
     * _ts and _expirationTs are primitive longs, so they read 0 until set and are never null.
     */
    private long _ts;
    private long _expirationTs;

    // Empty constructor, RealmObjects require this
    public Inventory() {
        // Only a RealmObjectProxy subclass takes this branch; on a plain Inventory the constructor
        // leaves every field at its default.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Always returns a new Inventory, never this, filled from this object's current getter values
     * by the copy constructor below.
     */
    @Override
    public Inventory getDetached() {
        return new Inventory(this);
    }

    /**
     * A null inventory argument throws NullPointerException at the first getter call. Each setter
     * writes an independent field, so their order here does not change the result.
     */
    public Inventory(final Inventory inventory) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        set_ts(inventory.get_ts());
        set_expirationTs(inventory.get_expirationTs());
        setId(inventory.getId());
        setType(inventory.getType());
        setName(inventory.getName());
        setDescription(inventory.getDescription());
        // image and _tags go through ModelUtil.detach. deepLinkResource, by contrast, is copied as
        // the same Relationship reference, so the copy still shares that object with the source.
        setImage(ModelUtil.detach(inventory.getImage()));
        set_tags(ModelUtil.detach(inventory.get_tags()));
        setExternalId(inventory.getExternalId());
        setCost(inventory.getCost());
        setCategory(inventory.getCategory());
        setUrl(inventory.getUrl());
        setDeepLinkResource(inventory.getDeepLinkResource());
        setSchoolId(inventory.getSchoolId());
        // A field added to the class needs its own line in this list, or copies made by
        // getDetached leave it at its default.
        setUrlToExternalBrowser(inventory.getUrlToExternalBrowser());
    }

    public String getCategory() {
        return realmGet$category();
    }

    public Double getCost() {
        return realmGet$cost();
    }

    public Relationship getDeepLinkResource() {
        return realmGet$deepLinkResource();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public String getExternalId() {
        return realmGet$externalId();
    }

    public String getId() {
        return realmGet$id();
    }

    public Attachment getImage() {
        return realmGet$image();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getSchoolId() {
        return realmGet$schoolId();
    }

    public String getType() {
        return realmGet$type();
    }

    public String getUrl() {
        return realmGet$url();
    }

    /**
     * May return null, since the field is a Boolean that nothing here initializes.
     */
    public Boolean getUrlToExternalBrowser() {
        return realmGet$urlToExternalBrowser();
    }

    public long get_expirationTs() {
        return realmGet$_expirationTs();
    }

    public Tags get_tags() {
        return realmGet$_tags();
    }

    public long get_ts() {
        return realmGet$_ts();
    }

    /**
     * The realmGet$ and realmSet$ accessors below are the only code that touches the fields. Each
     * returns or stores the value unchanged with no validation, so on a plain instance a null id
     * or type is not rejected.
     */
    public String realmGet$category() {
        return category;
    }

    public Double realmGet$cost() {
        return cost;
    }

    public Relationship realmGet$deepLinkResource() {
        return deepLinkResource;
    }

    public String realmGet$description() {
        return description;
    }

    public String realmGet$externalId() {
        return externalId;
    }

    public String realmGet$id() {
        return id;
    }

    public Attachment realmGet$image() {
        return image;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$schoolId() {
        return schoolId;
    }

    public String realmGet$type() {
        return type;
    }

    public String realmGet$url() {
        return url;
    }

    public Boolean realmGet$urlToExternalBrowser() {
        return urlToExternalBrowser;
    }

    public long realmGet$_expirationTs() {
        return _expirationTs;
    }

    public Tags realmGet$_tags() {
        return _tags;
    }

    public long realmGet$_ts() {
        return _ts;
    }

    public void realmSet$category(String category) {
        this.category = category;
    }

    public void realmSet$cost(Double cost) {
        this.cost = cost;
    }

    public void realmSet$deepLinkResource(Relationship deepLinkResource) {
        this.deepLinkResource = deepLinkResource;
    }

    public void realmSet$description(String description) {
        this.description = description;
    }

    public void realmSet$externalId(String externalId) {
        this.externalId = externalId;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$image(Attachment image) {
        this.image = image;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$schoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void realmSet$type(String type) {
        this.type = type;
    }

    public void realmSet$url(String url) {
        this.url = url;
    }

    public void realmSet$urlToExternalBrowser(Boolean urlToExternalBrowser) {
        this.urlToExternalBrowser = urlToExternalBrowser;
    }

    public void realmSet$_expirationTs(long _expirationTs) {
        this._expirationTs = _expirationTs;
    }

    public void realmSet$_tags(Tags _tags) {
        this._tags = _tags;
    }

    public void realmSet$_ts(long _ts) {
        this._ts = _ts;
    }

    /**
     * Each public setter below hands its argument straight to the matching realmSet$ accessor.
     */
    public void setCategory(String category) {
        realmSet$category(category);
    }

    public void setCost(Double cost) {
        realmSet$cost(cost);
    }

    public void setDeepLinkResource(Relationship deepLinkResource) {
        realmSet$deepLinkResource(deepLinkResource);
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public void setExternalId(String externalId) {
        realmSet$externalId(externalId);
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public void setImage(Attachment image) {
        realmSet$image(image);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setSchoolId(String schoolId) {
        realmSet$schoolId(schoolId);
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public void setUrlToExternalBrowser(Boolean urlToExternalBrowser) {
        realmSet$urlToExternalBrowser(urlToExternalBrowser);
    }

    public void set_expirationTs(long _expirationTs) {
        realmSet$_expirationTs(_expirationTs);
    }

    public void set_tags(Tags _tags) {
        realmSet$_tags(_tags);
    }

    /**
     * set_ts and set_expirationTs take primitive longs, so these timestamps can be reset to 0 but
     * never cleared to null.
     */
    public void set_ts(long _ts) {
        realmSet$_ts(_ts);
    }
}
