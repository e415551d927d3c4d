package app.socket;

import C2.l_2;

import Q3.p_2;
import Q3.w;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * Runs one evaluation: it opens a socket, then sends the whole recording as a single frame
 * followed by a text end marker. It never streams the audio in parts.
 */
public final class VoiceEvaluator implements Runnable {
    public static p_2 sharedClient;
    public final H2.b_2 audioData;
    public boolean cancelled = false;
    public final l_2 credentials;
    public volatile boolean finished = false;
    public final G2.a_2 config;
    public final Object lock = new Object();
    public I2.a_2 listener;
    public w webSocket;

    public VoiceEvaluator(H2.b_2 audioData, l_2 credentials, p_2 sharedClient, G2.a_2 config) {
        this.audioData = audioData;
        this.credentials = credentials;
        // The client is static, so each new instance replaces it for every instance, including
        // ones already running.
        VoiceEvaluator.sharedClient = sharedClient;
        this.config = config;
    }

    public final void cancel() {
        cancelled = true;
        Log.i("J2.i", "the audio evaluation is on cancel..");
        // The listener is cleared before the socket closes, so no callback reaches it after a
        // cancel.
        listener = null;

        // The field is set to null after closing, so a second cancel() does nothing.
        synchronized (this) {
            w socket = this.webSocket;
            if (socket != null) {
                c4.g_2 realSocket = (c4.g_2) socket;
                realSocket.b(4101, "user cancel evaluation");
                U3.h_2 call = realSocket.g;
                y3.g_2.b(call);
                call.d();
                this.webSocket = null;
                Log.i("J2.i", "disConnectWebsocket socket is close");
            }
        }

        Log.d("J2.i", "the cancel is over..");
    }

    public final void connect(H2.b_2 audioData) {
        String voiceId = K2.a_2.a();
        Log.i("J2.i", "voiceId = " + voiceId);
        TreeMap treeMap = a.a_2.b(voiceId, audioData, credentials);
        String signStr;
        try {
            signStr = a.a_2.a(treeMap, credentials, config);
        } catch (UnsupportedEncodingException e) {
            I2.a_2 currentListener = listener;
            if (currentListener != null) {
                currentListener.c(new H2.a_2(-1, e.toString()), null, null);
            }
            cancel();
            e.printStackTrace();
            return;
        }
        Log.i("J2.i", signStr);
        A1.d_2 builder = new A1.d_2(7);
        builder.x(signStr);
        String token = (String) credentials.o;
        if (token != null) {
            builder.m("X-TC-Token", token);
        }
        ((Q3.k_2) builder.n).i("User-Agent");
        Q3.k_2 headers = (Q3.k_2) builder.n;
        X1.a_2.j("User-Agent");
        X1.a_2.l("Android-sdk-v2.0.5_4979bff", "User-Agent");
        headers.f("User-Agent", "Android-sdk-v2.0.5_4979bff");
        J1.d_2 okRequest = builder.g();

        Log.i("J2.i", "prepare send websocket connect.".concat(signStr));
        // The connection opens asynchronously; run() keeps polling webSocket until it becomes
        // non-null.
        sharedClient.a(okRequest, new SocketListener(this, audioData, 1));
    }

    @Override
    public final void run() {
        Log.i("J2.i", "current thread id = " + Thread.currentThread().getId());

        synchronized (lock) {
            connect(audioData);
        }

        // Waits until the socket is open, then sends the recording followed by the end marker.
        while (!finished) {
            synchronized (lock) {
                if (webSocket != null) {
                    byte[] bytes = (byte[]) audioData.c;
                    // The frame gets its own copy, so a later change to the recording buffer
                    // cannot change what is queued.
                    byte[] copy = Arrays.copyOf(bytes, bytes.length);
                    d4.k_2 data = new d4.k_2(copy);
                    ((c4.g_2) webSocket).g(2, data);
                    Log.i("J2.i", "websocket send record file data" + bytes.length);
                    c4.g_2 realSocket = (c4.g_2) webSocket;
                    realSocket.g(1, S1.f_2.v("{\"type\": \"end\"}"));

                    // Setting this while still holding the lock means the recording and end marker
                    // are sent exactly once, in that order.
                    finished = true;
                }
            }
        }

    }
}
