/*
 * The app's local data, read from and written to the store: the built-in school (loaded on first
 * use from the asset named after the built-in app id), the school the app shows, its arenas, teams,
 * rewards and ticketing set-up, the signed-in user and the other schools of that user.
 */
package com.ixmerex.fan.app;

import android.content.Context;

import com.google.gson.Gson;
import com.ixmerex.fan.app.account.model.ConfirmAccountAttributes;
import com.ixmerex.fan.app.account.model.ConfirmAccountData;
import com.ixmerex.fan.model.realm.Arena;
import com.ixmerex.fan.model.realm.RewardsConfiguration;
import com.ixmerex.fan.model.realm.School;
import com.ixmerex.fan.model.realm.Team;
import com.ixmerex.fan.model.ticketing.Ticketing;
import com.ixmerex.fan.model.snapsso.SnapSSOUser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;

public class DataService {

    private final Context context;

    DataService(Context context) {
        this.context = context;
    }

    /** The store, with the built-in school in it. */
    private Realm realm() {
        Realm realm = Realm.getDefaultInstance();
        String id = App.builtInAppId();
        if (realm.where(School.class).equalTo("id", id).findFirst() == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open(id + ".json"), StandardCharsets.UTF_8)) {
                School school = new Gson().fromJson(reader, School.class);
                realm.executeTransaction(r -> {
                    r.insertOrUpdate(school);
                    if (school.getArenas() != null) r.insertOrUpdate(school.getArenas());
                    if (school.getTeams() != null) r.insertOrUpdate(school.getTeams());
                });
            } catch (IOException e) {
                throw new IllegalStateException("The built-in school " + id + " is not in the app's assets", e);
            }
        }
        return realm;
    }

    public School fetchBuiltInSchool() {
        return realm().where(School.class).equalTo("id", App.builtInAppId()).findFirst();
    }

    /** The school the app shows: the current one, else the built-in one. */
    public School fetchSchool() {
        School school = App.currentAppId == null ? null
                : realm().where(School.class).equalTo("id", App.currentAppId).findFirst();
        return school != null ? school : fetchBuiltInSchool();
    }

    public List<Arena> fetchAllArenas(String field, Sort sort) {
        return realm().where(Arena.class).sort(field, sort).findAll();
    }

    public RewardsConfiguration fetchRewardsConfiguration() {
        return fetchSchool().getRewardsConfiguration();
    }

    public Ticketing fetchTicketing() {
        return fetchSchool().getTicketing();
    }

    public Team fetchTeam(String id) {
        return id == null ? null : realm().where(Team.class).equalTo("id", id).findFirst();
    }

    /** The schools of the signed-in user other than the built-in one. */
    public List<School> fetchSchoolsForAppSwitcher() {
        List<School> schools = new ArrayList<>();
        for (School school : realm().where(School.class).findAll()) {
            if (!App.builtInAppId().equals(school.getId())) schools.add(school);
        }
        return schools;
    }

    public SnapSSOUser fetchSSOUserData() {
        return realm().where(SnapSSOUser.class).findFirst();
    }

    public void deleteSnapSSOUser() {
        realm().executeTransaction(r -> r.delete(SnapSSOUser.class));
    }

    /** Keeps the signed-in user as the accounts server describes it, in place of any other. */
    public void saveSSOUser(ConfirmAccountData data) {
        ConfirmAccountAttributes attributes = data.getAttributes();
        SnapSSOUser user = new SnapSSOUser();
        user.setId(data.getId());
        user.setType(data.getType());
        user.setFirstName(attributes.getFirstName());
        user.setLastName(attributes.getLastName());
        user.setEmail(attributes.getEmail());
        user.setPhoneNumber(attributes.getPhoneNumber());
        user.setMessagingToken(attributes.getMessagingToken());
        user.setMessagingChannelCount(attributes.getMessagingChannelCount());
        user.setMessagesUnreadCount(attributes.getMessagesUnreadCount());
        user.setMessagingPublicKey(attributes.getMessagingPublicKey());
        user.setOccupation(attributes.getOccupation());
        RealmList<String> schoolIds = new RealmList<>();
        if (attributes.getAssociatedSchoolIds() != null) schoolIds.addAll(attributes.getAssociatedSchoolIds());
        user.setAssociatedSchoolIds(schoolIds);
        realm().executeTransaction(r -> {
            r.delete(SnapSSOUser.class);
            r.insertOrUpdate(user);
        });
    }

    /** Keeps the other schools of the signed-in user; the built-in one stays as the app ships it. */
    public void saveUserSchools(List<School> schools) {
        realm().executeTransaction(r -> {
            for (School school : schools) {
                if (!App.builtInAppId().equals(school.getId())) r.insertOrUpdate(school);
            }
        });
    }
}
