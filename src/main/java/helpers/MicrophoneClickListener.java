package helpers;

import android.app.AlertDialog;
import android.view.View;

import com.melnevio.soundmagnifier.MainActivity;
import com.melnevio.soundmagnifier.R;

/** 2: the micView click: choose the microphone (0 built-in, 1 wired headset, 2 Bluetooth). */
public class MicrophoneClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final int body;

    public MicrophoneClickListener(MainActivity activity, int body) {
        this.activity = activity;
        this.body = body;
    }

    @Override
    public void onClick(View view) {
        // Any body other than 2 makes the click do nothing.
        if (body != 2) return;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_microphone)
                .setSingleChoiceItems(R.array.microphones, activity.getMicrophonePosition(), (dialog, which) -> {
                    activity.setMicrophonePosition(which);
                    dialog.dismiss();
                    // the service opens the microphone when listening starts: a running session restarts on it
                    if (activity.isListening()) {
                        MainActivity.stopAudio(activity);
                        activity.startListening();
                    }
                })
                .show();
    }
}
