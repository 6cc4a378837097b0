/*
 * A Realm-stored game, keyed by id: its name, start and end epochs, owning team, home and away
 * teams with their names and logos, live score, clock and state, image, and the audio streams with their
 * title and subtitle.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Holds both the owning teamId and separate home and away ids and names. Each is its own field, so
 * setting one never updates another.
 */
public class Game extends RealmObject {

    /**
     * Realm keeps id unique within the Game table, which makes it the lookup and update key.
     */
    @PrimaryKey
    private String id;
    private String name;
    /**
     * These are primitive longs, so an unset start or end reads 0, not null.
     */
    private long epoch;
    private long endEpoch;
    private String teamId;
    private String homeTeamId;
    private String awayTeamId;
    /**
     * The team names are stored beside the team ids as plain text, so they show whatever was last
     * set here.
     */
    private String homeTeamName;
    private String awayTeamName;
    /**
     * Logos are links to Attachment records and may be null. Attachment.getDetached gives a plain
     * copy of one when it must outlive the Realm read.
     */
    private Attachment homeTeamLogoImage;
    private Attachment awayTeamLogoImage;
    /**
     * Scores are boxed Integer, so they can be null as distinct from a real 0. Assigning a null
     * one to an int throws NullPointerException.
     */
    private Integer homeScore;
    private Integer awayScore;
    /**
     * The clock is kept as text and never parsed here.
     */
    private String clock;
    /**
     * A link to a GameState record, whose period is read through getPeriod. It is null when no
     * state is set.
     */
    private GameState gameState;
    private Attachment image;
    /**
     * An ordered list of linked Audio records, of the same shape as in Act and Promotion. The
     * getter returns the list itself, not a copy.
     */
    private RealmList<Audio> audio;
    /**
     * audioTitle and audioSubtitle belong to the game as a whole, not to any single Audio entry,
     * which carries only a URL.
     */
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

    public String getHomeTeamId() {
        return homeTeamId;
    }

    public String getAwayTeamId() {
        return awayTeamId;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public Attachment getHomeTeamLogoImage() {
        return homeTeamLogoImage;
    }

    public Attachment getAwayTeamLogoImage() {
        return awayTeamLogoImage;
    }

    public Integer getHomeScore() {
        return homeScore;
    }

    public Integer getAwayScore() {
        return awayScore;
    }

    public String getClock() {
        return clock;
    }

    public GameState getGameState() {
        return gameState;
    }

    public Attachment getImage() {
        return image;
    }

    public RealmList<Audio> getAudio() {
        return audio;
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

    public void setHomeTeamId(String homeTeamId) {
        this.homeTeamId = homeTeamId;
    }

    public void setAwayTeamId(String awayTeamId) {
        this.awayTeamId = awayTeamId;
    }

    public void setHomeTeamLogoImage(Attachment homeTeamLogoImage) {
        this.homeTeamLogoImage = homeTeamLogoImage;
    }

    public void setAwayTeamLogoImage(Attachment awayTeamLogoImage) {
        this.awayTeamLogoImage = awayTeamLogoImage;
    }

    public void setHomeScore(Integer homeScore) {
        this.homeScore = homeScore;
    }

    public void setAwayScore(Integer awayScore) {
        this.awayScore = awayScore;
    }

    public void setClock(String clock) {
        this.clock = clock;
    }

    public void setGameState(GameState gameState) {
        this.gameState = gameState;
    }

    public void setImage(Attachment image) {
        this.image = image;
    }

    public void setAudio(RealmList<Audio> audio) {
        this.audio = audio;
    }

    public void setAudioTitle(String audioTitle) {
        this.audioTitle = audioTitle;
    }

    public void setAudioSubtitle(String audioSubtitle) {
        this.audioSubtitle = audioSubtitle;
    }

    public void setHomeTeamName(String homeTeamName) {
        this.homeTeamName = homeTeamName;
    }

    public void setAwayTeamName(String awayTeamName) {
        this.awayTeamName = awayTeamName;
    }
}
