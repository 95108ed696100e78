/*
 * Holds the metadata of one media entry (ids, title, album, people, genres, track, duration,
 * artwork, the raw DIDL text, a type string and a URI). An instance is filled by one of the
 * argument constructors, by the setters, or by a native parser that turns a DIDL string into an
 * instance. When set from Java, including from the constructors, the four multi-valued fields
 * (album artist, artist, composer, genre) pass through their setters, so the stored arrays hold no
 * nulls and no repeats. IsContainer checks the type string against the class-name constants.
 */
package com.velrevo.platinum;

import java.util.LinkedHashSet;
import java.util.Set;

public class MediaObject
{
    /**
     * Type strings are dot-separated, and each more specific name starts with a more general one,
     * e.g. CLASS_ARTIST starts with CLASS_PERSON, which starts with CLASS_CONTAINER.
     */
    public static final String CLASS_CONTAINER = "object.container";
    public static final String CLASS_GENRE = "object.container.genre";
    public static final String CLASS_MUSICGENRE = "object.container.genre.musicGenre";
    public static final String CLASS_PERSON = "object.container.person";
    public static final String CLASS_ARTIST = "object.container.person.musicArtist";
    public static final String CLASS_AUDIO_ITEM = "object.item.audioItem";
    public static final String CLASS_AUDIO_TRACK = "object.item.audioItem.musicTrack";
    public static final String CLASS_AUDIO_ALBUM = "object.container.album.musicAlbum";
    /**
     * This is the parent form of CLASS_AUDIO_ALBUM; both contain CLASS_CONTAINER, so IsContainer
     * reports true for both.
     */
    public static final String CLASS_AUDIO_ALBUM_O = "object.container.album";
    
    private String ObjectId;
    private String ParentId;
    private String Title;
    private String Album;
    private String[] AlbumArtist;
    private String[] Artist;
    private String[] Composer;
    private String[] Genre;
    private int Track;
    private int Duration;
    private String Date;
    private String AlbumArt;
    private String RadioNPAlbumArt;
    private String DIDL;
    private String ObjType;
    private String ItemUri;
    private String Resolution;
    
    public MediaObject() {
    	
    }
    
    /**
     * Implemented in native code, which parses the DIDL text and builds the returned object; Java
     * callers reach it through getMediaObjectFromDIDL.
     */
    private static native MediaObject _getMediaItemFromDIDL(String didl);

    public static MediaObject getMediaObjectFromDIDL(String didl) {
    	return MediaObject._getMediaItemFromDIDL(didl);
    }
    
    /**
     * The three argument constructors differ in which optional fields they fill: this one leaves
     * ItemUri, RadioNPAlbumArt and Resolution null, the next adds ItemUri, and the last adds
     * RadioNPAlbumArt and Resolution as well.
     */
    public MediaObject(String objectId,
            String parentId,
            String title,
            String album,
            String[] albumArtist,
            String[] artist,
            String[] composer,
            String[] genre,
            int track,
            int duration,
            String date,
            String albumArt,
            String didl,
            String objectType)
    {
    	ObjectId = objectId;
        ParentId = parentId;
        Title = title;
        Album = album;
        // Arrays go through the setters rather than direct assignment, so nulls and duplicates are
        // removed at construction too.
        setAlbumArtist(albumArtist);
        setArtist(artist);
        setComposer(composer);
        setGenre(genre);
        Track = track;
        Duration = duration;
        Date = date;
        AlbumArt = albumArt;
        DIDL = didl;
        ObjType = objectType;
    }
    
    public MediaObject(String objectId,
            String parentId,
            String title,
            String album,
            String[] albumArtist,
            String[] artist,
            String[] composer,
            String[] genre,
            int track,
            int duration,
            String date,
            String albumArt,
            String didl,
            String objectType,
            String itemUri)
    {
    	ObjectId = objectId;
        ParentId = parentId;
        Title = title;
        Album = album;
        setAlbumArtist(albumArtist);
        setArtist(artist);
        setComposer(composer);
        setGenre(genre);
        Track = track;
        Duration = duration;
        Date = date;
        AlbumArt = albumArt;
        DIDL = didl;
        ObjType = objectType;
        ItemUri = itemUri;
    }
    
    public MediaObject(String objectId,
            String parentId,
            String title,
            String album,
            String[] albumArtist,
            String[] artist,
            String[] composer,
            String[] genre,
            int track,
            int duration,
            String date,
            String albumArt,
            String radioNPAlbumArt,
            String didl,
            String objectType,
            String itemUri,
            String resolution)
    {
    	ObjectId = objectId;
        ParentId = parentId;
        Title = title;
        Album = album;
        setAlbumArtist(albumArtist);
        setArtist(artist);
        setComposer(composer);
        setGenre(genre);
        Track = track;
        Duration = duration;
        Date = date;
        AlbumArt = albumArt;
        RadioNPAlbumArt = radioNPAlbumArt;
        DIDL = didl;
        ObjType = objectType;
        ItemUri = itemUri;
        Resolution = resolution;
    }

    public boolean IsContainer() {
    	// This is a substring test, so any type containing the container name matches:
    	// CLASS_AUDIO_ALBUM yields true and CLASS_AUDIO_TRACK false. ObjType must be non-null, or
    	// contains throws NullPointerException.
    	return ObjType.contains(CLASS_CONTAINER) ? true : false;
    }
    
    public String getAlbum() {
        return Album;
    }

    public String getAlbumArt() {
        return AlbumArt;
    }

    /**
     * Returns the stored array itself, so changes the caller makes show up in this object; the
     * other array getters behave the same way.
     */
    public String[] getAlbumArtist() {
        return AlbumArtist;
    }

    public String[] getArtist() {
        return Artist;
    }

    public String[] getComposer() {
        return Composer;
    }

    public String getDIDL() {
        return DIDL;
    }

    public String getDate() {
        return Date;
    }

    public int getDuration() {
        return Duration;
    }

    public String[] getGenre() {
        return Genre;
    }

    public String getItemURI() {
        return ItemUri;
    }

    public String getObjectId() {
        return ObjectId;
    }

    public String getObjectType() {
        return ObjType;
    }

    public String getParentId() {
        return ParentId;
    }

    public String getRadioNPAlbumArt() {
        return RadioNPAlbumArt;
    }

    public String getResolution() {
        return Resolution;
    }

    public String getTitle() {
        return Title;
    }

    public int getTrack() {
        return Track;
    }

    public void setAlbum(String album) {
        Album = album;
    }

    public void setAlbumArt(String albumArt) {
        AlbumArt = albumArt;
    }

    public void setAlbumArtist(String[] albumArtist) {
    	// Null or zero-length input is stored unchanged. Otherwise nulls are dropped and repeats
    	// collapsed, keeping first-seen order because LinkedHashSet preserves insertion order:
    	// {"A", null, "B", "A"} becomes {"A", "B"}, and {null} becomes a zero-length array.
    	if(albumArtist != null && albumArtist.length != 0) {
	    	Set<String> newSet = new LinkedHashSet<String>();
	    	for(int i=0; i<albumArtist.length; ++i) {
	    		String artist = albumArtist[i];
	    		if(artist != null) {
	    			newSet.add(artist);
	    		}
	    	}
	    	// A fresh array is stored in this branch, so later edits to the caller's array do not
	    	// reach this object.
	    	AlbumArtist = newSet.toArray(new String[0]);
    	} else
    		AlbumArtist = albumArtist;
    }

    public void setArtist(String[] artist) {
    	// Uses the same normalization as setAlbumArtist: null or empty input is kept as given;
    	// otherwise nulls are removed and duplicates collapsed in first-seen order.
    	if(artist != null && artist.length != 0) {
	    	Set<String> newSet = new LinkedHashSet<String>();
	    	for(int i=0; i<artist.length; ++i) {
	    		String a = artist[i];
	    		if(a != null) {
	    			newSet.add(a);
	    		}
	    	}
	    	Artist = newSet.toArray(new String[0]);
    	} else
    		Artist = artist;
    }

    public void setComposer(String[] composer) {
    	// The same null-dropping, order-keeping de-duplication applies to composers.
    	if(composer != null && composer.length != 0) {
	    	Set<String> newSet = new LinkedHashSet<String>();
	    	for(int i=0; i<composer.length; ++i) {
	    		String com = composer[i];
	    		if(com != null) {
	    			newSet.add(com);
	    		}
	    	}
	    	Composer = newSet.toArray(new String[0]);
    	} else
    		Composer = composer;
    }

    public void setDIDL(String didl) {
        DIDL = didl;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public void setGenre(String[] genre) {
    	// Genres are normalized the same way; a genre array such as {"Jazz", "Jazz"} is stored as
    	// {"Jazz"}.
    	if(genre != null && genre.length != 0) {
	    	Set<String> newSet = new LinkedHashSet<String>();
	    	for(int i=0; i<genre.length; ++i) {
	    		String gen = genre[i];
	    		if(gen != null) {
	    			newSet.add(gen);
	    		}
	    	}
	    	Genre = newSet.toArray(new String[0]);
    	} else
    		Genre = genre;
    }

    public void setObjectId(String objectId) {
        ObjectId = objectId;
    }

    public void setParentId(String parentId) {
        ParentId = parentId;
    }

    public void setRadioNPAlbumArt(String radioNPAlbumArt) {
        RadioNPAlbumArt = radioNPAlbumArt;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setTrack(int track) {
        Track = track;
    }
}
