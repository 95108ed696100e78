/*
 * Holds one mix decoded by Gson, including its artists, a string id, a number, a title, a type and
 * two image maps.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Mix does not extend Content, so ItemAdapter cannot hold it as an Item value.
 */
public class Mix {


	public static final String IMAGE_SIZE_L = "L";
	public static final String IMAGE_SIZE_M = "M";
	public static final String IMAGE_SIZE_S = "S";

	@SerializedName("artists")
	private List<Artist> artists;

	/**
	 * A String here, unlike the Long ids of Album and Artist. Numeric ids in the JSON are still
	 * accepted as text.
	 */
	@SerializedName("id")
	private String id;

	/**
	 * Keys and values are taken exactly as they appear in the JSON object, with no fixed set of
	 * keys enforced.
	 */
	@SerializedName("images")
	private Map<String, String> images;

	/**
	 * Same key scheme as images, but each value is decoded into an Image object.
	 */
	@SerializedName("mixImages")
	private Map<String, Image> mixImages;

	/**
	 * A missing key gives null.
	 */
	@SerializedName("mixNumber")
	private Integer mixNumber;

	@SerializedName("title")
	private String title;

	@SerializedName("type")
	private String type;

    public List<Artist> getArtists() {
        return artists;
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getImages() {
        return images;
    }

    public Map<String, Image> getMixImages() {
        return mixImages;
    }

    public Integer getMixNumber() {
        return mixNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setArtists(List<Artist> artists) {
        this.artists = artists;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(Map<String, String> images) {
        this.images = images;
    }

    public void setMixImages(Map<String, Image> mixImages) {
        this.mixImages = mixImages;
    }

    public void setMixNumber(Integer mixNumber) {
        this.mixNumber = mixNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
