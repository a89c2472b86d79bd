/*
 * Holds one favourite's id, name, uri and classname; toString() renders them as a JSON object
 * string and returns null if building the JSON throws.
 */
package org.alradex.videoplayer.favorites.db;

import org.json.JSONException;
import org.json.JSONObject;

public final class FavoriteItem {
    public long id;
    public String name;
    public String uri;
    public String classname;

    @Override
    public final String toString() {
        JSONObject result;
        try {
            result = new JSONObject() ;
            result.put("id", id) ;
            result.put("classname",classname);
            result.put("name",name);
            result.put("uri", uri);
            return result.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
