/*
 * Reads a subtitle file off the main thread, turns it into timed cues, then keeps the text view
 * showing the cue text for the player's position. A SubtitleLoadTask captures selectionTag when it
 * is created. When it finishes, it checks that the tag still matches, stops any earlier timer held
 * in executor and starts a new one. The new timer posts a textAt lookup to the view every 200 ms.
 * One pass over the lines reads both ASS/SSA Dialogue lines and SRT/WebVTT arrow lines.
 */
package org.alradex.moad.videoplayer.subtitles;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.alradex.player.StreamSettings;

/**
 * Shows an external subtitle file (.srt, .vtt, .ass or .ssa) in the subtitle view: the cue of the
 * playing position, checked a few times a second on executor. The view takes the subtitle font,
 * colour and size of the stream's settings.
 */
public final class SubtitleController {
    /** The subtitle dialog's tag of the chosen external file (-10000 + n); -11000 means none. */
    public int selectionTag = -11000;
    /** Runs the current file's timing; shut down when another choice is made. */
    public ExecutorService executor;
    /** Cues read from the current file. */
    public int loadCounter;

    private final MediaPlayerControl player;
    private final TextView view;

    public SubtitleController(MediaPlayerControl player, TextView view, StreamSettings style) {
        this.player = player;
        this.view = view;
        // Styling happens in the constructor, so style and its fontPath must be non-null here.
        applyStyle(style);
    }

    /** Gives the view the subtitle colour, size and font of style. */
    public void applyStyle(StreamSettings style) {
        view.setTextColor(style.fontColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize);
        // An empty fontPath, or one that is not an existing file, falls back to the default
        // typeface.
        view.setTypeface(!style.fontPath.isEmpty() && new File(style.fontPath).isFile()
                ? Typeface.createFromFile(style.fontPath) : Typeface.DEFAULT);
    }

    /**
     * One subtitle entry, shown while start <= position < end, with both times in milliseconds.
     */
    static final class Cue {
        final long start;
        final long end;
        final String text;

        Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    /** "01:02:03,500", "02:03.500" or "1:02:03.50" in milliseconds. */
    static long parseTime(String time) {
        // Each colon-separated part multiplies the running total by 60, so hours, minutes and
        // seconds are handled alike, and a comma decimal is read as a point. For example,
        // "01:02:03,500" gives (1*60+2)*60+3.5 = 3723.5 s, returned as 3723500. A part that is not
        // a number throws NumberFormatException.
        String[] parts = time.trim().split(":");
        double seconds = 0;
        for (String part : parts)
            seconds = seconds * 60 + Double.parseDouble(part.replace(',', '.'));
        return Math.round(seconds * 1000);
    }

    static List<Cue> parse(List<String> lines) {
        List<Cue> cues = new ArrayList<Cue>();
        // ASS/SSA: the [Events] Format line names the fields of each Dialogue line.
        List<String> fields = Arrays.asList("Layer", "Start", "End", "Style", "Name", "MarginL", "MarginR", "MarginV", "Effect", "Text");
        // The default field list applies to Dialogue lines that come before any Format line.
        for (int i = 0; i < lines.size(); i++) {
            // The byte-order mark is removed so the first line still matches its prefix.
            String line = lines.get(i).replace("\uFEFF", "").trim();
            if (line.startsWith("Format:")) {
                // Each Format line replaces the field list, so Dialogue lines follow the last one
                // above them. Spaces are removed so that field names compare exactly.
                fields = Arrays.asList(line.substring(7).replace(" ", "").split(","));
            } else if (line.startsWith("Dialogue:")) {
                // The split limit equals the field count, so commas inside the last field (Text)
                // stay in the text. If Start, End or Text is missing from the fields or the
                // values, the lookups throw, and the load task then gives an empty cue list for
                // the whole file.
                String[] values = line.substring(9).split(",", fields.size());
                // Brace blocks are removed, and both \N and \n become real line breaks.
                String text = values[fields.indexOf("Text")].replaceAll("\\{[^}]*\\}", "").replace("\\N", "\n").replace("\\n", "\n");
                cues.add(new Cue(parseTime(values[fields.indexOf("Start")]), parseTime(values[fields.indexOf("End")]), text));
            } else if (line.contains("-->")) {
                // SRT and WebVTT: the times, then text lines up to a blank line.
                String[] times = line.split("-->");
                StringBuilder text = new StringBuilder();
                // Text lines are taken until a blank line or the end of the file. A bare SRT index
                // line holds no arrow, so the outer loop skips it. Angle-bracket tags are
                // stripped.
                while (i + 1 < lines.size() && !lines.get(i + 1).trim().isEmpty())
                    text.append(text.length() > 0 ? "\n" : "").append(lines.get(++i).trim().replaceAll("<[^>]*>", ""));
                // Only the first word after the arrow is kept, so trailing WebVTT cue settings are
                // dropped.
                cues.add(new Cue(parseTime(times[0]), parseTime(times[1].trim().split("\\s+")[0]), text.toString()));
            }
        }
        return cues;
    }

    /** The text of the cues that cover position, one per line. */
    static String textAt(List<Cue> cues, long position) {
        // The end time is exclusive: a cue from 1000 to 2000 shows at 1999 but not at 2000.
        // Overlapping cues are joined in list order, and no match gives an empty string, which
        // clears the view.
        StringBuilder text = new StringBuilder();
        for (Cue cue : cues)
            if (cue.start <= position && position < cue.end)
                text.append(text.length() > 0 ? "\n" : "").append(cue.text);
        return text.toString();
    }

    /** Reads the file at the given path, then shows its cues in time with the player. */
    public final class SubtitleLoadTask extends AsyncTask<String, Void, List<Cue>> {
        /**
         * This is captured when the task is constructed, not when it runs, so later checks compare
         * against the choice that was current at creation.
         */
        private final int tag = selectionTag;

        @Override
        protected List<Cue> doInBackground(String... paths) {
            try {
                // Lines are decoded as UTF-8. A file in another encoding fails to decode and, like
                // a missing file or a parse error, yields an empty list.
                return parse(Files.readAllLines(new File(paths[0]).toPath(), StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                return new ArrayList<Cue>();
            }
        }

        @Override
        protected void onPostExecute(final List<Cue> cues) {
            // Another choice was made while this file was read.
            if (tag != selectionTag)
                return;
            // Holds the number of cues, which is 0 when reading or parsing failed.
            loadCounter = cues.size();
            // Only one timer runs at a time: the previous file's timer is stopped before the new
            // one starts.
            if (executor != null)
                executor.shutdownNow();
            ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
            executor = timer;
            // The first tick runs at once, then each one follows 200 ms after the last run ends.
            // The timer thread only posts, because the text view must be updated on its own
            // thread.
            timer.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on every tick, so a timer whose choice was replaced
                            // stops changing the text even before it is shut down.
                            if (tag == selectionTag)
                                view.setText(textAt(cues, player.getCurrentPosition()));
                        }
                    });
                }
            }, 0, 200, TimeUnit.MILLISECONDS);
        }
    }
}
