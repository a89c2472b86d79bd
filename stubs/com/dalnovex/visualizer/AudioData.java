package com.dalnovex.visualizer;

/** Stand-in for a visualizer library's waveform data holder (not available here): the captured bytes. */
public class AudioData {
    public byte[] bytes;
}
