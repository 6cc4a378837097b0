/*
 * The school's Realm-stored rewards settings: the email suffixes that may not be used to sign up
 * for rewards, whether students affirm their status themselves, and the title that introduces
 * rewards. A school with no such record has rewards off.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RewardsConfiguration extends RealmObject {

    @PrimaryKey
    private String id;
    private RealmList<RealmString> restrictedEmailSuffixes;
    private Boolean enableStudentAffirmation;
    private String introductionTitle;

    public String getId() {
        return id;
    }

    public RealmList<RealmString> getRestrictedEmailSuffixes() {
        return restrictedEmailSuffixes;
    }

    public Boolean getEnableStudentAffirmation() {
        return enableStudentAffirmation;
    }

    public String getIntroductionTitle() {
        return introductionTitle;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRestrictedEmailSuffixes(RealmList<RealmString> restrictedEmailSuffixes) {
        this.restrictedEmailSuffixes = restrictedEmailSuffixes;
    }

    public void setEnableStudentAffirmation(Boolean enableStudentAffirmation) {
        this.enableStudentAffirmation = enableStudentAffirmation;
    }

    public void setIntroductionTitle(String introductionTitle) {
        this.introductionTitle = introductionTitle;
    }
}
