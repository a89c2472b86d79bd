/*
 * Keeps two reusable float buffers, one for waveform points and one for FFT points, which
 * subclasses fill; preparePoints must run before each fill.
 */
package com.dalnovex.visualizer.renderer;

import com.dalnovex.visualizer.AudioData;
import com.dalnovex.visualizer.FFTData;

public abstract class Renderer {
    /**
     * Sized by preparePoints; it can be longer than needed after a larger earlier input.
     */
    protected float[] points;
    protected float[] fftPoints;
    
    /**
     * The buffer grows to four floats per input element and never shrinks. On growth the old
     * contents are discarded, so 256 elements give 1024 floats.
     */
    public final void preparePoints(final AudioData waveform) {
        if (this.points == null || this.points.length < waveform.bytes.length * 4) {
            this.points = new float[waveform.bytes.length * 4];
        }
    }

    /**
     * Same sizing rule as the other overload, with a separate buffer.
     */
    public final void preparePoints(final FFTData fft) {
        if (this.fftPoints == null || this.fftPoints.length < fft.bytes.length * 4) {
            this.fftPoints = new float[fft.bytes.length * 4];
        }
    }

}
