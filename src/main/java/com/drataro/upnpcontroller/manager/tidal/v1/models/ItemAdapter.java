/*
 * Converts Item to and from JSON objects of the form {"type": ..., "value": ...}. On write, the
 * runtime class of the value selects the adapter. On read, the type string selects the class the
 * value is decoded into. If "value" comes before "type", the value is buffered as a map, and once
 * the object ends it is re-serialized and decoded with the class the type names.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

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
     * A default Gson with no custom registrations, so nested values are handled by plain
     * reflective mapping.
     */
    final Gson embedded = new Gson();

    @Override
    public void write(JsonWriter out, Item in) throws IOException {
        String type = in.getType();
        Content content = in.getValue();

        out.beginObject();
        out.name("type")
                .value(type);
        // content
        if (content instanceof Album) {
            out.name("value");
            embedded.getAdapter(Album.class).write(out, Album.class.cast(content));
        } else if (content instanceof Artist) {
            out.name("value");
            embedded.getAdapter(Artist.class).write(out, Artist.class.cast(content));
        } else if (content instanceof Track) {
            out.name("value");
            embedded.getAdapter(Track.class).write(out, Track.class.cast(content));
        } else if (content instanceof Playlist) {
            out.name("value");
            embedded.getAdapter(Playlist.class).write(out, Playlist.class.cast(content));
        } else {
            out.name("value");
            // The Content adapter writes only Content's own fields, and Content has none. So a
            // value of any other subclass comes out as {}, and a null value comes out as JSON
            // null.
            embedded.getAdapter(Content.class).write(out, content);
        }
        out.endObject();
    }

    @Override
    public Item read(JsonReader in) throws IOException {
        String type = null;
        Map<String, Object> map = null;

        Item item = new Item();

        //Initiate parsing
        in.beginObject();
        while (in.hasNext()) {
            // Unknown keys go to the default branch and are skipped. A repeated "type" key
            // overwrites the earlier one.
            String name = in.nextName();

            switch (name) {
                case "type":
                    type = in.nextString();
                    item.setType(type);
                    break;

                case "value":

                    // The match ignores case. For example, a type of "albums" decodes the value as
                    // an Album.
                    if ("TRACKS".equalsIgnoreCase(type)) {
                        item.setValue(embedded.getAdapter(Track.class).read(in));

                    } else if ("ALBUMS".equalsIgnoreCase(type)) {
                        item.setValue(embedded.getAdapter(Album.class).read(in));

                    } else if ("ARTISTS".equalsIgnoreCase(type)) {
                        item.setValue(embedded.getAdapter(Artist.class).read(in));
                    } else if ("PLAYLISTS".equalsIgnoreCase(type)) {

                        // A type outside these four, or one not seen yet, falls to the buffering
                        // branch. That branch expects the value to be a JSON object or null.
                        item.setValue(embedded.getAdapter(Playlist.class).read(in));
                    } else {
                        // type not known yet, keep the raw value until the whole object is read
                        map = embedded.fromJson(in, new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                    }
                    break;

                default:
                    // Skipping the value keeps the reader aligned on the next name.
                    in.skipValue();
                    break;
            }
        }

        in.endObject();

        // Runs only when a value was buffered and nothing was decoded directly. For example,
        // {"value":{...},"type":"TRACKS"} ends up decoded as a Track here. An unrecognised type
        // such as "VIDEOS" yields a bare Content, and all its fields are dropped.
        if (map != null && item.getValue() == null) {
            // need to do embedded deserialization here
            // so first serialize
            String s = embedded.toJson(map);
            // then deserialize in to correct class

            if ("TRACKS".equalsIgnoreCase(type)) {
                item.setValue(embedded.getAdapter(Track.class).fromJson(s));
            } else if ("ALBUMS".equalsIgnoreCase(type)) {
                item.setValue(embedded.getAdapter(Album.class).fromJson(s));

            } else if ("ARTISTS".equalsIgnoreCase(type)) {
                item.setValue(embedded.getAdapter(Artist.class).fromJson(s));

            } else if ("PLAYLISTS".equalsIgnoreCase(type)) {
                item.setValue(embedded.getAdapter(Playlist.class).fromJson(s));

            } else {
                item.setValue(embedded.getAdapter(Content.class).fromJson(s));
            }
        }

        // If there was no "value" key, or its value was JSON null, the Item's value stays null.
        return item;
    }
}
