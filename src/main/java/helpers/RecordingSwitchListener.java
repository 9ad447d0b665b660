package helpers;

import android.widget.CompoundButton;

import com.melnevio.soundmagnifier.MainActivity;

/** The record switch: off stops a running recording and disables the Record button; on enables it again. */
public class RecordingSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final MainActivity activity;

    public RecordingSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Stopping first means no recording keeps running behind a disabled button.
        if (!isChecked) activity.stopRecording();
        activity.getRecordButton().setEnabled(isChecked);
    }
}
