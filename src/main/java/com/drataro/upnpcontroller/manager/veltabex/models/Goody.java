/*
 * Holds one extra item attached to an album through Album's goodies list: an integer id and file
 * format id, a name, a description and two separate URL strings. Fields stay null when their keys
 * are absent.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class Goody {

    @SerializedName("description")
    private String description;
    @SerializedName("file_format_id")
    private Integer fileFormatId;
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    /**
     * originalUrl and url come from different keys and are stored as given; nothing derives one
     * from the other or checks that either is a valid address.
     */
    @SerializedName("original_url")
    private String originalUrl;
    @SerializedName("url")
    private String url;
    
    public String getDescription() {
        return description;
    }
    
    public Integer getFileFormatId() {
        return fileFormatId;
    }
    
    public Integer getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public String getOriginalUrl() {
        return originalUrl;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setFileFormatId(Integer fileFormatId) {
        this.fileFormatId = fileFormatId;
    }
    
    public void setId(Integer id) {
        this.id = id;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
}
