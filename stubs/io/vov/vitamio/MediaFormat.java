package io.vov.vitamio;

import java.util.Map;

/**
 * Stand-in for a second native player library's track format (see MediaPlayer): its values by
 * name ("language", "title").
 */
public class MediaFormat {
    public Map<String, Object> values;
}
