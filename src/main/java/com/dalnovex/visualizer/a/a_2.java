package com.dalnovex.visualizer.a;

import com.dalnovex.visualizer.b_2;

public abstract class a_2 {
    protected float[] a;
    protected float[] b;
    
    /**
     * The buffer grows to four floats per input element and never shrinks. On growth the old
     * contents are discarded, so 256 elements give 1024 floats.
     */
    public final void a(final com.dalnovex.visualizer.a_2 waveform) {
        if (this.a == null || this.a.length < waveform.a.length * 4) {
            this.a = new float[waveform.a.length * 4];
        }
    }

    /**
     * Same sizing rule as the other overload, with a separate buffer.
     */
    public final void a(final b_2 fft) {
        if (this.b == null || this.b.length < fft.a.length * 4) {
            this.b = new float[fft.a.length * 4];
        }
    }

}
