/*
 * Maps one favourite to the tFavoritesNew entity through persistence annotations and renders it as
 * a JSON string. FavoritesManager.backup parses that string, and restore reads the name, uri,
 * classname and id keys back from it.
 */
package org.alradex.videoplayer.favorites.model;

import com.database.property.Model;
import com.d.property.annotation.Entity;
import com.d.property.annotation.Persistence;

import org.json.JSONException;
import org.json.JSONObject;

@Entity(value = "tFavoritesNew")
public class FavoriteRecord extends Model {
    @Persistence(description = "name", precision = 7, lazy = true)
    public String name;
    @Persistence(description = "uri", precision = 7, lazy = true, cached = true)
    public String uri;
    @Persistence(description = "classname", precision = 7, lazy = true, cached = true)
    public String classname;

    public Boolean selected;
    public FavoriteRecord() {
        this.selected = Boolean.FALSE;
    }

    @Override
    public String toString() {
        JSONObject result;
        try {
            result = new JSONObject() ;
            result.put("id", this.id ) ;
            result.put("classname",classname);
            result.put("name",this.name);
            result.put("uri",this.uri);
            return result.toString();
        } catch (JSONException e) {
            // Returns null instead of a string when a put throws JSONException.
            return null;
        }
    }
}
