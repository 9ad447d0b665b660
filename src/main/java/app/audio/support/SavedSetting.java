package app.audio.support;

/** One saved setting: its name, the volume, the equalizer preset and the five band positions. */
public class SavedSetting {
    public final String name;
    public final int volumeLevel;
    public final int presetPosition;
    public final short[] bandProgress;

    public SavedSetting(String name, int volumeLevel, int presetPosition, short firstBand, short secondBand,
                        short thirdBand, short fourthBand, short fifthBand) {
        this.name = name;
        this.volumeLevel = volumeLevel;
        this.presetPosition = presetPosition;
        // Bands are kept first to fifth, matching the band columns of the settings table.
        this.bandProgress = new short[]{firstBand, secondBand, thirdBand, fourthBand, fifthBand};
    }

    @Override
    public String toString() {
        // The settings list shows this, so each row reads as the setting's name.
        return name;
    }
}
