/*
 * Collects characters in memory. Every write and append goes straight into one StringBuilder, and
 * toString copies the contents out. Because close and flush do nothing, the writer stays usable
 * for its whole life. Null handling depends on the method: the write overloads skip a null, while
 * the append overloads hand it to StringBuilder.
 */
package org.alradex.io;

import java.io.Serializable;
import java.io.Writer;

/**
 * A StringBuilder character stream.
 *
 * <p>Character data will be written to the
 * string builder buffer.  The buffer can then be used to construct a String.
 *
 * <p>Closing this writer has no effect. The methods in this
 * class can be called after the stream has been closed without generating an
 * {@link java.io.IOException}.</p>
 */
public final class StringBuilderWriter extends Writer implements Serializable {
    /**
     * The builder.
     */
    private final StringBuilder builder;

    /**
     * Create a new string builder writer with the default initial capacity.
     */
    public StringBuilderWriter() {
        // The builder is the only state. No method here takes Writer's lock, so an instance must
        // not be shared across threads without outside locking.
        this.builder = new StringBuilder();
    }

    /**
     * Create a new string builder writer with an initial capacity of 4.
     *
     * @param capacity ignored; the builder always starts with a capacity of 4.
     *  As the builder is used the capacity will automatically
     *  be increased as needed by the StringBuilder implementation.
     */
    public StringBuilderWriter(byte capacity) {
        // The argument is never read. It only selects this overload, and every instance built here
        // starts at capacity 4.
        this.builder = new StringBuilder(4);
    }

    /**
     * Append a single character to this Writer.
     *
     * @param c The character to append
     * @return this instance of {@link Writer}.
     */
    @Override
    public final Writer append(final char c) {
        // Returns this writer so calls can chain: append('a').append('b') leaves "ab".
        builder.append(c);
        return this;
    }

    /**
     * Append a character sequence to this Writer.
     *
     * @param csq The character sequence to append.
     * @return this instance of {@link Writer}.
     */
    @Override
    public final Writer append(final CharSequence csq) {
        // Unlike write(String), a null csq is not dropped: StringBuilder appends the four
        // characters "null".
        builder.append(csq);
        // For example, append("a").append(null) leaves "anull" in the builder.
        return this;
    }

    /**
     * Append a portion of a character sequence to the {@link Writer}.
     *
     * @param csq The character sequence from which a subsequence
     * will be appended. If csq is null, then characters will be appended as if
     * a null string was specified.
     * @param start The index of the first character of the subsequence to append.
     * @param end The index of the character following the last character of the
     * subsequence to append.
     * @return this instance of {@link Writer}.
     */
    @Override
    public final Writer append(final CharSequence csq, final int start, final int end) {
        // Bounds are checked by StringBuilder, so a start or end outside csq throws
        // IndexOutOfBoundsException.
        builder.append(csq, start, end);
        // The end index is exclusive: append("abcdef", 1, 4) adds "bcd". With a null csq the text
        // "null" is sliced, so append(null, 1, 3) adds "ul".
        return this;
    }

    /**
     * Close the stream.
     *
     * <p>The close() method of this writer has no effect.
     *
     * <p>The methods in this class can be called after the stream has been closed
     * without generating an {@link java.io.IOException}.</p>
     */
    @Override
    public final void close() {
    }

    /**
     * Flush the stream. Has no effect.
     */
    @Override
    public final void flush() {
    }

    /**
     * Return the buffer's current value as a string.
     */
    @Override
    public final String toString() {
        // The returned String is a snapshot, so later writes do not change it.
        return builder.toString();
    }

    /**
     * Write a string to the builder; null is ignored.
     *
     * @param value The value to write to the builder from.
     */
    @Override
    public final void write(final String value) {
        // A null is a no-op here, while append(null) adds the text "null".
        if (value != null) {
            // Writer's other write forms, write(int), write(char[]) and write(String, int, int),
            // are not overridden. The base class sends them through write(char[], int, int) below.
            builder.append(value);
        }
    }

    /**
     * Write a portion of a character array to the builder; null is ignored.
     *
     * @param value The value to write to the builder from.
     * @param offset The index within <code>value</code> to start writing from
     * @param length The number of characters to read from <code>value</code>
     */
    @Override
    public final void write(final char[] value, final int offset, final int length) {
        // With a null array nothing is checked, so even an out-of-range offset or length is
        // ignored. Unlike append, length is a count: write({'a','b','c'}, 1, 2) adds "bc".
        if (value != null) {
            // A bad offset or length throws IndexOutOfBoundsException from StringBuilder, not an
            // IOException.
            builder.append(value, offset, length);
        }
    }

}
