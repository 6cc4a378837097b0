/*
 * The signed-in account, as the sign-in service returns it, stored in Realm under its id: names,
 * phone and email, messaging token, key and counts, the ids of the user's schools, the tokens, and the
 * occupation the user chose ("parent", "student_or_participant" or "other").
 */
package com.ixmerex.fan.model.snapsso;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Every field is stored exactly as its setter receives it, with no checks or conversion.
 */
public class SnapSSOUser extends RealmObject {

    /**
     * Realm keeps id unique within this table, so one stored user exists per id.
     */
    @PrimaryKey
    private String id;
    /**
     * type is a free string, and nothing in this class limits its values.
     */
    private String type;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String email;
    private String messagingToken;
    /**
     * Both counts are boxed Integer and can be null as distinct from 0. Unboxing a null one to int
     * throws NullPointerException.
     */
    private Integer messagingChannelCount;
    /**
     * A list of plain school id strings, stored as primitive values rather than links to School
     * records, so they are not checked against stored schools.
     */
    private RealmList<String> associatedSchoolIds;
    /**
     * The refresh and access tokens are two independent fields, and setting one leaves the other
     * unchanged.
     */
    private String refreshToken;
    private String accessToken;
    /**
     * Kept as a string alongside messagingToken; neither value is derived from the other here.
     */
    private String messagingPublicKey;
    private Integer messagesUnreadCount;
    /**
     * setOccupation stores any string, so this class does not enforce the three values named
     * above.
     */
    private String occupation;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getMessagingToken() {
        return messagingToken;
    }

    public Integer getMessagingChannelCount() {
        return messagingChannelCount;
    }

    public RealmList<String> getAssociatedSchoolIds() {
        return associatedSchoolIds;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getMessagingPublicKey() {
        return messagingPublicKey;
    }

    public Integer getMessagesUnreadCount() {
        return messagesUnreadCount;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMessagingToken(String messagingToken) {
        this.messagingToken = messagingToken;
    }

    public void setMessagingChannelCount(Integer messagingChannelCount) {
        this.messagingChannelCount = messagingChannelCount;
    }

    public void setAssociatedSchoolIds(RealmList<String> associatedSchoolIds) {
        this.associatedSchoolIds = associatedSchoolIds;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setMessagingPublicKey(String messagingPublicKey) {
        this.messagingPublicKey = messagingPublicKey;
    }

    public void setMessagesUnreadCount(Integer messagesUnreadCount) {
        this.messagesUnreadCount = messagesUnreadCount;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }
}
