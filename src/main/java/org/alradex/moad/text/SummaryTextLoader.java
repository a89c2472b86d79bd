/*
 * loadSummaryText returns this final class's simple name, the same string on every call, with no
 * state.
 */
package org.alradex.moad.text;

/**
 * Gives one of MediaLinkResolver's hidden strings. The text is not kept in this tree, so it
 * returns an opaque token instead: this class's own simple name.
 */
public final class SummaryTextLoader {
    public String loadSummaryText() {
        return getClass().getSimpleName();
    }
}
