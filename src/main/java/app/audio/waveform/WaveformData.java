/*
 * Holds parallel arrays of x and y values for a waveform.
 */
package app.audio.waveform;

public class WaveformData {
    public double[] xValues = null;
    public double[] yValues = null;
}
