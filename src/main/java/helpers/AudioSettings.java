/*
 * Holds one saved audio-settings row: title, microphone, gain, balance, noise reduction strength,
 * preset and five equalizer band levels.
 */
package helpers;

/** One saved row of audio_settings. */
public class AudioSettings {
    public final String title;
    public final int microphonePosition;
    public final int loudnessGain;
    public final int balance;
    public final int noiseReductionStrength;
    public final int presetPosition;
    public final int[] bandLevels;

    public AudioSettings(String title, int microphonePosition, int loudnessGain, int balance, int noiseReductionStrength,
                         int presetPosition, int firstBandLevel, int secondBandLevel, int thirdBandLevel,
                         int fourthBandLevel, int fifthBandLevel) {
        this.title = title;
        this.microphonePosition = microphonePosition;
        this.loudnessGain = loudnessGain;
        this.balance = balance;
        this.noiseReductionStrength = noiseReductionStrength;
        this.presetPosition = presetPosition;
        // The five band arguments are packed in order, so bandLevels[0] is the first band. The
        // array has length five whatever the device's band count.
        this.bandLevels = new int[]{firstBandLevel, secondBandLevel, thirdBandLevel, fourthBandLevel, fifthBandLevel};
    }
}
