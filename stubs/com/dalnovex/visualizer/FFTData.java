package com.dalnovex.visualizer;

/** Stand-in for a visualizer library's FFT data holder (not available here): the captured bytes. */
public class FFTData {
    public byte[] bytes;
}
