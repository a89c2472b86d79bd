/*
 * Keeps no state, so every instance and every call of decode() gives the same string.
 */
package org.alradex.videoplayer.primary;

/**
 * Hides one of the program's own strings, which is not part of this tree: decode() returns an
 * opaque token, the class's own name.
 */
public class PrimaryDecoder {
	public String decode() {
		return "PrimaryDecoder";
	}
}
