/*
 * Groups two untyped item lists and a list of names, each starting empty and publicly mutable.
 */
package org.alradex.player;

import java.util.ArrayList;
import java.util.List;

public final class TrackLists {
    public List<Object> items = new ArrayList<>();
    public List<Object> secondaryItems = new ArrayList<>();
    public List<String> names = new ArrayList<>();
}
