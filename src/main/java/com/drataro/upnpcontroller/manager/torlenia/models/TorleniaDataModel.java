/*
 * A single Gson model that covers many response shapes, from tracks and albums to directories,
 * search results and account info. Which fields are filled depends on the payload, and any field
 * may be null, because Gson leaves absent keys unset and the numeric and boolean fields are boxed.
 * Nested objects reuse the smaller models in this package. The getters return the stored lists and
 * maps themselves, so changes a caller makes show up in this model.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class TorleniaDataModel {
    /**
     * The id is a list of strings, the same shape that Account.getAccountId reads by position.
     */
    @SerializedName("id")
    private ArrayList<String> id;
    /**
     * The message reuses the dialog model, which has a title, description and buttons, so a
     * response can ask the user to confirm or respond.
     */
    @SerializedName("message")
    private TorleniaDialogEvent message;
    @SerializedName("url")
    private String url;

    /**
     * Actions are nested two levels deep. Each key maps to an ActionGroup, which in turn maps keys
     * to Action objects and carries its own status flag.
     */
    @SerializedName("actions")
    private Map<String, ActionGroup> actions;
    @SerializedName("album")
    private Album album;
    @SerializedName("artist")
    private Artist artist;
    @SerializedName("behaviour")
    private Behaviour behaviour;
    @SerializedName("booklet")
    private Booklet booklet;
    @SerializedName("caption")
    private String caption;
    @SerializedName("content")
    private Content content;
    @SerializedName("description")
    private String description;
    /**
     * Both duration and size are boxed, so null means the key was missing. This class does not
     * state their units.
     */
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("explicit")
    private Boolean explicit;
    @SerializedName("images")
    private ArrayList<Image> images;
    /**
     * Each language is itself a list of strings, which makes this a list of lists.
     */
    @SerializedName("languages")
    private ArrayList<ArrayList<String>> languages;
    @SerializedName("search")
    private Search search;
    @SerializedName("size")
    private Integer size;
    /**
     * Stream entries are parsed into Stream objects. A missing key leaves the field null, not an
     * empty list.
     */
    @SerializedName("streams")
    private ArrayList<Stream> streams;
    @SerializedName("title")
    private String title;
    /**
     * The type is kept as raw text. EEntryType.fromValue can convert it and returns null for
     * values it does not know.
     */
    @SerializedName("type")
    private String type;
    /**
     * The account is checked through Account.isAccountValid, which accepts either a user object or
     * a recognised account id.
     */
    @SerializedName("account")
    private Account account;

    public Account getAccount() {
        return this.account;
    }

    public Map<String, ActionGroup> getActions() {
        return this.actions;
    }

    public Album getAlbum() {
        return this.album;
    }

    public Artist getArtist() {
        return this.artist;
    }

    public Behaviour getBehaviour() {
        return this.behaviour;
    }

    public Booklet getBooklet() {
        return this.booklet;
    }

    public String getCaption() {
        return this.caption;
    }

    public Content getContent() {
        return this.content;
    }

    public String getDescription() {
        return this.description;
    }

    public Integer getDuration() {
        return this.duration;
    }

    public Boolean getExplicit() {
        return this.explicit;
    }

    public ArrayList<String> getId() {
        return this.id;
    }

    public ArrayList<Image> getImages() {
        return this.images;
    }

    public ArrayList<ArrayList<String>> getLanguages() {
        return this.languages;
    }

    public TorleniaDialogEvent getMessage() {
        return this.message;
    }

    public Search getSearch() {
        return this.search;
    }

    public Integer getSize() {
        return this.size;
    }

    public ArrayList<Stream> getStreams() {
        return this.streams;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setActions(Map<String, ActionGroup> actions) {
        this.actions = actions;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public void setBehaviour(Behaviour behaviour) {
        this.behaviour = behaviour;
    }

    public void setBooklet(Booklet booklet) {
        this.booklet = booklet;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setExplicit(Boolean explicit) {
        this.explicit = explicit;
    }

    public void setId(ArrayList<String> id) {
        this.id = id;
    }

    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    public void setLanguages(ArrayList<ArrayList<String>> languages) {
        this.languages = languages;
    }

    public void setMessage(TorleniaDialogEvent message) {
        this.message = message;
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setStreams(ArrayList<Stream> streams) {
        this.streams = streams;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
