/*
 * Subclasses VideoApplication without adding anything, so it behaves exactly like its parent.
 */
package org.alradex.videoplayer;

public class Session extends VideoApplication {

    
}
