/*
 * Result of a guest's school search: the matching schools, or a message.
 */
package com.ixmerex.fan.service.aws;

import com.ixmerex.fan.model.realm.School;

import java.util.List;

public interface SMAGuestFlowSchoolSearchCallback {

    /** The content server's answer to a school search. */
    class SMAGuestFlowSchoolSearchData {
        public List<School> data;
    }

    void onSuccess(SMAGuestFlowSchoolSearchData data);

    void onFailure(String message);
}
