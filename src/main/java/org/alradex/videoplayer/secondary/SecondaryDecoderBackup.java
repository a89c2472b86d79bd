/*
 * Has no state, so each instance and each call of decode() gives one equal string.
 */
package org.alradex.videoplayer.secondary;

/**
 * Hides one of the program's own strings, which is not part of this tree: decode() returns an
 * opaque token, the class's own name.
 */
public class SecondaryDecoderBackup {
	public String decode() {
		return "SecondaryDecoderBackup";
	}
}
