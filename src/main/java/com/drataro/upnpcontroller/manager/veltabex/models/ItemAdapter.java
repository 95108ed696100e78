/*
 * Converts Item to and from JSON by hand so that content can be typed by the sibling type key.
 * Reading walks the object once: content that follows a recognised type is parsed straight into
 * Track, Album or Artist. Content seen before type, or under an unknown type, is buffered as a map
 * and re-parsed after the object closes. Writing picks the nested adapter from the runtime class
 * of the content.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ItemAdapter extends TypeAdapter<Item> {
    /**
     * Separate default Gson that supplies every nested adapter, so settings of the Gson that
     * invoked this adapter do not reach the content.
     */
    final Gson embedded = new Gson();

    @Override
    public void write(JsonWriter out, Item value) throws IOException {
        // Serializza l'intera risposta
        String type = value.getType();
        Content content = value.getContent();

        out.beginObject();

        out.name("type").value(type);

        // Picks the adapter by runtime class because the Content adapter writes only the fields
        // Content declares and would drop the subclass fields.
        if (content instanceof Album) {
            out.name("content");
            embedded.getAdapter(Album.class).write(out, (Album) content);
        } else if (content instanceof Track) {
            out.name("content");
            embedded.getAdapter(Track.class).write(out, (Track) content);
        } else if (content instanceof Artist) {
            out.name("content");
            embedded.getAdapter(Artist.class).write(out, (Artist) content);
        } else {
            // Null content and any other Content subclass land here.
            out.name("content");
            embedded.getAdapter(Content.class).write(out, content);
        }

        out.endObject();
    }

    @Override
    public Item read(JsonReader jsonReader) throws IOException {
        // Deserializza content in base al suo tipo
        Item item = new Item();

        String type = null;
        Map<String, Object> leaveContent = null;

        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String id = jsonReader.nextName();
            switch (id) {
                case "type": {
                    type = jsonReader.nextString();
                    item.setType(type);
                    break;
                }
                case "content": {
                    // type is still null if content comes first. Matching ignores case, so
                    // "Tracks" selects Track too.
                    if ("tracks".equalsIgnoreCase(type)) {
                        Track track = embedded.getAdapter(Track.class).read(jsonReader);
                        item.setContent(track);
                    } else if ("albums".equalsIgnoreCase(type)) {
                        Album album = embedded.getAdapter(Album.class).read(jsonReader);
                        item.setContent(album);
                    } else if ("artists".equalsIgnoreCase(type)) {
                        Artist artist = embedded.getAdapter(Artist.class).read(jsonReader);
                        item.setContent(artist);
                    } else {
                        // Example: {"content":{...},"type":"albums"} ends up here, and the map
                        // becomes an Album after the loop.
                        leaveContent = embedded.fromJson(jsonReader,
                                new TypeToken<HashMap<String, Object>>() {}.getType());
                    }
                    break;
                }
                default: {
                    // Unknown keys are skipped, so extra response fields do not break parsing.
                    jsonReader.skipValue();
                }
            }
        }
        jsonReader.endObject();

        if (leaveContent != null && item.getContent() == null) {
            // Re-serialising the buffered map lets the typed adapters parse it once type is known.
            // An unknown or missing type yields a plain Content.
            String jsonElement = embedded.toJson(leaveContent);
            if ("tracks".equalsIgnoreCase(type)) {
                Track track = embedded.getAdapter(Track.class).fromJson(jsonElement);
                item.setContent(track);
            } else if ("albums".equalsIgnoreCase(type)) {
                Album album = embedded.getAdapter(Album.class).fromJson(jsonElement);
                item.setContent(album);
            } else if ("artists".equalsIgnoreCase(type)) {
                Artist artist = embedded.getAdapter(Artist.class).fromJson(jsonElement);
                item.setContent(artist);
            } else {
                Content content = embedded.getAdapter(Content.class).fromJson(jsonElement);
                item.setContent(content);
            }
        }

        return item;
    }
}
