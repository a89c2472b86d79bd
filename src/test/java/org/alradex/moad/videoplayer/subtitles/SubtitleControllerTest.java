/*
 * Tests SubtitleController.parse on WebVTT and ASS lines, and textAt, which joins with newlines
 * the text of every cue active at a time in milliseconds.
 */
package org.alradex.moad.videoplayer.subtitles;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SubtitleControllerTest {
    @Test
    public void webVttAndAssCuesGiveTheirTextOnlyWithinTheirTimes() {
        List<SubtitleController.Cue> vtt = SubtitleController.parse(Arrays.asList("\uFEFFWEBVTT", "", "intro",
                "01:02.500 --> 01:04.000 align:start", "<b>First</b> line", "second line", "", "01:03.000 --> 01:05.000", "Overlap"));
        // 01:02.500 is 62500 ms, so the start is inclusive; at 64000 the first cue is already
        // gone, so ends are exclusive.
        assertEquals("", SubtitleController.textAt(vtt, 62499));
        assertEquals("First line\nsecond line", SubtitleController.textAt(vtt, 62500));
        assertEquals("First line\nsecond line\nOverlap", SubtitleController.textAt(vtt, 63500));
        assertEquals("Overlap", SubtitleController.textAt(vtt, 64000));

        List<SubtitleController.Cue> ass = SubtitleController.parse(Arrays.asList("[V4+ Styles]",
                "Format: Name, Fontname, Fontsize", "Style: Default,Arial,20", "[Events]",
                "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text",
                "Dialogue: 0,1:00:01.50,1:00:03.00,Default,,0,0,0,,{\\i1}Hello,{\\i0} you\\Nthere"));
        // 1:00:01.50 is 3601500 ms; the override blocks go, \N turns into a newline and the comma
        // stays in the text field.
        assertEquals("Hello, you\nthere", SubtitleController.textAt(ass, 3601500));
        assertEquals("", SubtitleController.textAt(ass, 3603000));
    }
}
