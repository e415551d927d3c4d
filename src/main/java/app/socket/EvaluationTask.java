/*
 * Streams microphone audio to the evaluation service from its own thread. run starts the recorder,
 * opens the socket through connect and queues each read in pending. send flushes that queue
 * whenever webSocket is set, and the last flush adds the end marker. Other threads steer the task
 * through volatile flags: stop sets stopRequested and waits on stopLock until finished or
 * cancelled, and cancel stops the recorder and closes the socket under the lock that send holds.
 */
package app.socket;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import config.EvalParams;
import config.ServiceConfig;
import evaluation.EvaluationListener;
import evaluation.OralEvaluator;
import evaluation.RequestSigner;
import evaluation.VoiceIds;
import model.ConnectionError;
import model.EvaluationConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one streaming evaluation: it records the microphone (16 kHz, mono, 16-bit) and sends what
 * it reads as binary frames once the socket is open; after a stop it reads out what the recorder
 * still holds, then sends the text end marker.
 */
public final class EvaluationTask extends OralEvaluator implements Runnable {
    public final EvaluationConfig request;
    public final EvalParams credentials;
    public final OkHttpClient client;
    public final ServiceConfig config;
    public volatile boolean cancelled = false;
    public volatile boolean finished = false;
    /**
     * Read by run on each loop turn; the recorder is stopped once, then reading goes on until a
     * read returns nothing.
     */
    public volatile boolean stopRequested = false;
    public volatile EvaluationListener listener;
    // Gets the recorder's errors.
    public volatile EvaluationListener errorListener;
    public volatile AudioRecord recorder;
    public volatile WebSocket webSocket;
    /**
     * Frames read but not yet sent, kept while the socket is still opening; cleared after each
     * flush, so each frame goes out once.
     */
    private final List<ShortData> pending = new ArrayList<>();
    /**
     * A lock apart from this object's, so stop can wait without holding up send or cancel.
     */
    private final Object stopLock = new Object();

    public EvaluationTask(EvaluationConfig request, EvalParams credentials, OkHttpClient client, ServiceConfig config) {
        this.request = request;
        this.credentials = credentials;
        this.client = client;
        this.config = config;
    }

    @Override
    public void run() {
        int bufferSize = credentials.audioConfig.bufferSize;
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (IllegalArgumentException e) {
            fail("AudioRecord error: " + e.getMessage());
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            fail("AudioRecord is not initialized");
            return;
        }
        recorder = record;
        record.startRecording();
        // Called after recording starts, so audio read while the socket opens queues in pending.
        connect();

        // bufferSize counts bytes and each sample takes two: 3200 bytes give 1600 samples, 0.1 s
        // of 16 kHz audio.
        short[] buffer = new short[bufferSize / 2];
        boolean stopped = false;
        while (!cancelled) {
            if (stopRequested && !stopped) {
                record.stop();
                stopped = true;
            }
            int count = record.read(buffer, 0, buffer.length);
            if (count > 0) {
                // Trimmed to count, so a short read does not resend samples left over from the
                // read before.
                pending.add(new ShortData(Arrays.copyOf(buffer, count)));
                send(false);
            } else if (stopped) {
                break;
            } else if (count < 0) {
                fail("AudioRecord read error " + count);
                cancel();
                return;
            }
        }
        // Also stops a recorder started after a cancel.
        record.stop();

        // Waits until the socket is open, then sends what is left and the end marker.
        while (webSocket == null && !cancelled && !finished) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Returns without sending when cancelled, or when the wait ended because finished was set
        // with no socket.
        send(true);
    }

    private void connect() {
        try {
            String signStr = RequestSigner.signUrl(RequestSigner.buildQuery(VoiceIds.newVoiceId(), request, credentials), credentials, config);
            Request.Builder builder = new Request.Builder().url(signStr)
                    .header("User-Agent", "Android-sdk-v2.0.5_4979bff");
            if (credentials.token != null) {
                builder.addHeader("X-TC-Token", credentials.token);
            }
            client.newWebSocket(builder.build(), new SocketListener(this, request, 0));
        } catch (UnsupportedEncodingException e) {
            // When encoding fails no socket opens, so the task reports and cancels itself; run
            // then never enters its read loop.
            fail(e.toString());
            cancel();
        }
    }

    // Sends the frames read so far as little-endian PCM, and the end marker when end is set.
    private synchronized void send(boolean end) {
        WebSocket socket = webSocket;
        if (socket == null || cancelled) {
            return;
        }
        for (ShortData frame : pending) {
            // Two bytes per sample: 1600 samples become one 3200-byte binary frame.
            ByteBuffer bytes = ByteBuffer.allocate(frame.values.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(frame.values);
            socket.send(ByteString.of(bytes.array()));
        }
        pending.clear();
        if (end) {
            socket.send("{\"type\": \"end\"}");
            Log.i("J2.f", "websocket send end");
        }
    }

    private void fail(String message) {
        Log.e("J2.f", message);
        // Reports through errorListener, which cancel never clears, then sets finished and wakes
        // stop.
        EvaluationListener currentListener = errorListener;
        if (currentListener != null) {
            currentListener.onError(new ConnectionError(-1, message), null, null);
        }
        finished = true;
        notifyStopped();
    }

    /** Ends the recording and waits until the evaluation has ended. */
    public void stop() {
        // finished is set before notifyStopped takes this lock, and the check and the wait both
        // run under it, so a wakeup between them cannot be lost.
        synchronized (stopLock) {
            stopRequested = true;
            while (!finished && !cancelled) {
                try {
                    stopLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void notifyStopped() {
        synchronized (stopLock) {
            stopLock.notifyAll();
        }
    }

    @Override
    public void cancel() {
        // Set first, so run's loop ends at its next turn and any later send returns.
        cancelled = true;
        // No callback reaches the listener after a cancel.
        listener = null;
        AudioRecord record = recorder;
        if (record != null) {
            record.stop();
        }
        // This is the same lock that send holds, so a flush in progress finishes before the socket
        // closes, and later sends find webSocket null.
        synchronized (this) {
            WebSocket socket = webSocket;
            if (socket != null) {
                socket.close(4101, "user cancel evaluation");
                socket.cancel();
                webSocket = null;
            }
        }
        notifyStopped();
    }
}
