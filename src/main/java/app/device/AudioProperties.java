package app.device;

/**
 * The audio properties of the track the renderer is playing (source format, output format and
 * the output processing flags), as posted to AppSettings.rendererCurrentAudioProp.
 */
public class AudioProperties {
    public boolean dopOutput;
    public boolean dsdOutput;
    public boolean dsdSource;
    public boolean pcmSource;
    public boolean deEmphasis;
    public boolean invertPhase;
    public boolean qrono;
}
