package common;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import hearingaid.app.MainActivity;

/**
 * The microphone spinner (phone mic 1, phone mic 2, headset mic, Bluetooth mic) picks the position
 * the service is started with: 0 the built-in mic, 1 the voice-communication input, which takes a
 * wired headset when one is plugged in, 2 Bluetooth. It applies from the next listening start.
 */
public class MicrophoneSelectedListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;

    public MicrophoneSelectedListener(MainActivity activity, Spinner spinner) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 map to 0 and 1, and positions 2 and 3 to 1 and 2. Phone mic 2 and the
        // headset mic share input 1.
        activity.microphonePosition = position > 1 ? position - 1 : position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
