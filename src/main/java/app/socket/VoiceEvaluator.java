/*
 * Sends one recorded audio clip over a WebSocket. run() calls connect under lock, which signs a
 * request URL and opens the socket through the static OkHttpClient with a SocketListener. run()
 * then polls until the webSocket field is non-null, sends the audio bytes and an end message once,
 * and stops. cancel() can end the wait at any point; it drops the listener and, under the same
 * lock, closes and clears the socket. lock, webSocket, finished and cancelled are the state these
 * paths share.
 */
package app.socket;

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
import java.util.Arrays;
import java.util.TreeMap;

public final class VoiceEvaluator extends OralEvaluator implements Runnable {
    /**
     * Static and overwritten by every constructor, so all instances use the client passed most
     * recently.
     */
    public static OkHttpClient sharedClient;
    public final EvaluationConfig request;
    public boolean cancelled = false;
    public final EvalParams credentials;
    public volatile boolean finished = false;
    public final ServiceConfig config;
    public final Object lock = new Object();
    public EvaluationListener listener;
    public WebSocket webSocket;

    public VoiceEvaluator(EvaluationConfig request, EvalParams credentials, OkHttpClient sharedClient, ServiceConfig config) {
        this.request = request;
        this.credentials = credentials;
        VoiceEvaluator.sharedClient = sharedClient;
        this.config = config;
    }

    /**
     * Drops the listener before closing, so no callbacks reach it after cancel returns.
     */
    public final void cancel() {
        cancelled = true;
        Log.i("J2.i", "the audio evaluation is on cancel..");
        listener = null;

        // The field is set to null after closing, so a second cancel() does nothing. run() sends
        // under the same lock, so the socket cannot close between its check and its send.
        synchronized (lock) {
            WebSocket socket = this.webSocket;
            if (socket != null) {
                // close() starts a graceful close with code 4101, and cancel() then releases the
                // connection at once, discarding anything still queued.
                socket.close(4101, "user cancel evaluation");
                socket.cancel();
                this.webSocket = null;
                Log.i("J2.i", "disConnectWebsocket socket is close");
            }
        }

        Log.d("J2.i", "the cancel is over..");
    }

    /**
     * Each call makes a new voice id, builds the query in a TreeMap so the keys are sorted, and
     * signs it. An encoding failure reports error -1 to the listener and cancels, which also stops
     * run's polling loop. The token header is added only when credentials has one.
     */
    public final void connect(EvaluationConfig request) {
        String voiceId = VoiceIds.newVoiceId();
        Log.i("J2.i", "voiceId = " + voiceId);
        TreeMap treeMap = RequestSigner.buildQuery(voiceId, request, credentials);
        String signStr;
        try {
            signStr = RequestSigner.signUrl(treeMap, credentials, config);
        } catch (UnsupportedEncodingException e) {
            EvaluationListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onError(new ConnectionError(-1, e.toString()), null, null);
            }
            cancel();
            e.printStackTrace();
            return;
        }
        Log.i("J2.i", signStr);
        Request.Builder builder = new Request.Builder();
        builder.url(signStr);
        String token = credentials.token;
        if (token != null) {
            builder.addHeader("X-TC-Token", token);
        }
        builder.header("User-Agent", "Android-sdk-v2.0.5_4979bff");
        Request okRequest = builder.build();

        Log.i("J2.i", "prepare send websocket connect.".concat(signStr));
        // The connection opens asynchronously; run() keeps polling webSocket until it becomes
        // non-null or the evaluation is cancelled.
        sharedClient.newWebSocket(okRequest, new SocketListener(this, request, 1));
    }

    @Override
    public final void run() {
        Log.i("J2.i", "current thread id = " + Thread.currentThread().getId());

        // Holding lock during connect keeps cancel from closing a socket while the connection is
        // being set up.
        synchronized (lock) {
            connect(request);
        }

        // Waits until the socket is open, then sends the recording followed by the end marker; a
        // cancel (also after a failed connection) ends the wait.
        while (!finished && !cancelled) {
            synchronized (lock) {
                if (webSocket != null) {
                    // request.audio must be non-null here, or the copy below throws
                    // NullPointerException inside the lock.
                    byte[] bytes = request.audio;
                    byte[] copy = Arrays.copyOf(bytes, bytes.length);
                    ByteString data = ByteString.of(copy);
                    webSocket.send(data);
                    Log.i("J2.i", "websocket send record file data" + bytes.length);
                    webSocket.send("{\"type\": \"end\"}");

                    // Setting finished after both sends ends the loop, so the audio is sent only
                    // once even if the loop runs again.
                    finished = true;
                }
            }
        }

    }
}
