package audio.loopback;

import java.io.FileOutputStream;
import java.io.IOException;

import hearingaid.app.AudioService;

/**
 * Capture loop of AudioService: while the service is listening, reads the recorder into
 * audioBuffer and plays what was read through audioTrack; while recording, the same bytes are
 * appended to the PCM file. It ends when stopCapture clears isListening.
 */
public class AudioRunnable implements Runnable {
    public final AudioService service;

    public AudioRunnable(AudioService service) {
        this.service = service;
    }

    @Override
    public void run() {
        while (service.isListening) {
            // isListening is checked only between reads, so the loop ends after the read in
            // progress returns.
            int read = service.recorder.read(service.audioBuffer, 0, service.audioBuffer.length);
            if (read <= 0) {
                continue;
            }
            service.audioTrack.write(service.audioBuffer, 0, read);
            // The field is copied once so the null check and the write see the same stream if the
            // field is cleared meanwhile.
            FileOutputStream output = service.fileOutputStream;
            if (service.isRecording && output != null) {
                try {
                    output.write(service.audioBuffer, 0, read);
                } catch (IOException e) {
                    // saveRecording closed the stream meanwhile
                }
            }
        }
    }
}
