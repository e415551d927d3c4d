/*
 * Bridges OkHttp WebSocket events to one of two owners, chosen by mode: mode 0 casts target to
 * EvaluationTask, and any other mode casts it to VoiceEvaluator. onOpen stores the socket on the
 * owner, or closes it if the owner was already cancelled. Text frames go raw to the owner's
 * listener and are then parsed as JSON: a final frame delivers the result, a code of 0 is left
 * alone, and any other code becomes a ResponseError. Failures become ConnectionError -106. Final,
 * error and failure paths all end by calling the owner's cancel. For EvaluationTask, the finished
 * and stopRequested fields and notifyStopped coordinate with a pending stop.
 */
package app.socket;

import android.text.TextUtils;
import android.util.Log;

import model.ConnectionError;
import model.EvaluationConfig;
import model.ResponseError;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocketListener extends WebSocketListener {
    /**
     * Selects the cast applied to target in the failure, message and open callbacks; a target of
     * the wrong type fails with ClassCastException at its first cast.
     */
    public final int mode;
    public final Runnable target;

    // target is an EvaluationTask when mode is 0, a VoiceEvaluator otherwise
    public SocketListener(Runnable runnable, EvaluationConfig config, int mode) {
        super();
        this.mode = mode;
        this.target = runnable;
    }

    @Override  // WebSocketListener
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        // Closing only logs, with reason appended without a separator; owner state is cleaned up
        // by the failure, message and cancel paths instead.
        switch(this.mode) {
            case 0: {
                Log.d("J2.f", "WebSocketListener onClosed".concat(reason));
                return;
            }
            default: {
                Log.i("J2.i", "WebSocketListener onClosed".concat(reason));
                return;
            }
        }
    }

    @Override  // WebSocketListener
    public final void onClosing(WebSocket webSocket, int code, String reason) {
        switch(this.mode) {
            case 0: {
                Log.d("J2.f", "WebSocketListener onClosing".concat(reason));
                return;
            }
            default: {
                Log.i("J2.i", "WebSocketListener onClosing".concat(reason));
                return;
            }
        }
    }

    @Override  // WebSocketListener
    public final void onFailure(WebSocket webSocket, Throwable error, Response response) {
        String message;
        switch(this.mode) {
            case 0: {
                // The listener hears about a failure only while the task is not cancelled, so
                // failures after cancellation stay silent; the teardown below still runs.
                if(!(((EvaluationTask)this.target).cancelled)) {
                    if(((EvaluationTask)this.target).listener != null) {
                        // When a handshake response exists, its status message is reported in
                        // place of the throwable text; both cases use code -106.
                        if(response != null) {
                            Log.e("J2.f", "WebSocketListener onFailure" + response.message());
                            ((EvaluationTask)this.target).listener.onError(new ConnectionError(-106, response.message()), null, null);
                        }
                        else {
                            Log.e("J2.f", "WebSocketListener onFailure throwable" + error);
                            ((EvaluationTask)this.target).listener.onError(new ConnectionError(-106, error.toString()), null, null);
                        }

                        ((EvaluationTask)this.target).finished = true;
                        if(((EvaluationTask)this.target).stopRequested) {
                            ((EvaluationTask)this.target).notifyStopped();
                        }
                    }
                }

                ((EvaluationTask)this.target).recorder.stop();
                ((EvaluationTask)this.target).cancel();
                // OkHttp responses hold connection resources and must be closed; it is null when
                // the failure happened without one.
                if(response != null) {
                    response.close();
                }

                break;
            }
            default: {
                // Same flow as mode 0, minus the recorder, the finished flag and the stop
                // notification.
                if(!((VoiceEvaluator) this.target).cancelled) {
                    if(((VoiceEvaluator)this.target).listener != null) {
                        if(response != null) {
                            message = response.message();
                            Log.i("J2.i", "WebSocketListener onFailure" + message);
                            ((VoiceEvaluator)this.target).listener.onError(new ConnectionError(-106, message), null, null);
                        }
                        else {
                            Log.i("J2.i", "WebSocketListener onFailure throwable" + error);
                            ((VoiceEvaluator)this.target).listener.onError(new ConnectionError(-106, error.toString()), null, null);
                        }
                    }
                }

                ((VoiceEvaluator)this.target).cancel();
                // Returning here and breaking below have the same effect.
                if(response != null) {
                    response.close();
                    return;
                }

                break;
            }
        }
    }

    @Override  // WebSocketListener
    public final void onMessage(WebSocket webSocket, ByteString bytes) {
        // Binary frames are only logged as hex; results arrive as text frames.
        switch(this.mode) {
            case 0: {
                Log.i("J2.f", "WebSocketListener onMessage ByteString".concat(bytes.hex()));
                return;
            }
            default: {
                Log.i("J2.i", "WebSocketListener onMessage ByteString".concat(bytes.hex()));
                return;
            }
        }
    }

    @Override  // WebSocketListener
    public final void onMessage(WebSocket webSocket, String text) {
        switch(this.mode) {
            case 0: {
                // The raw frame is forwarded before parsing, so the listener also sees frames that
                // later fail to parse.
                if(((EvaluationTask)this.target).listener != null) {
                    ((EvaluationTask)this.target).listener.onMessage(text);
                }

                Log.i("J2.f", "WebSocketListener onMessage String".concat(text));
                try {
                    JSONObject json = new JSONObject(text);
                    Log.d("J2.f", "jsonObject: " + json.toString());
                    // code and message are read before final is checked, so a frame missing either
                    // field throws. The throw is caught below, which logs and returns without
                    // finishing or cancelling the task.
                    int code = json.getInt("code");
                    String message = json.getString("message");
                    boolean isFinal = json.has("final");
                    // Android's getString coerces values, so both "final":"1" and "final":1 match.
                    // For example, {"code":0,"message":"ok","final":"1"} reaches onFinalResult,
                    // then cancel.
                    if(isFinal && TextUtils.equals(json.getString("final"), "1")) {
                        // finished is set only when a listener received the result. The stop
                        // notification and cancel below run either way.
                        if(((EvaluationTask)this.target).listener != null) {
                            ((EvaluationTask)this.target).listener.onFinalResult(text);
                            ((EvaluationTask)this.target).finished = true;
                        }

                        if(((EvaluationTask)this.target).stopRequested) {
                            ((EvaluationTask)this.target).notifyStopped();
                        }

                        ((EvaluationTask)this.target).cancel();
                        return;
                    }

                    // A non-final frame with code 0 needs nothing beyond the onMessage forwarding
                    // above; the task keeps running.
                    if(code == 0) {
                        Log.e("J2.f", "result json Parse error| json test=".concat(text));
                        return;
                    }

                    // Any non-zero code ends the evaluation. The listener, if the task is not
                    // cancelled, gets a ResponseError with that code and message plus the raw
                    // text. Then recording stops, finished is set, any pending stop is notified,
                    // and the task is cancelled.
                    if(!(((EvaluationTask)this.target).cancelled)) {
                        if(((EvaluationTask)this.target).listener != null) {
                            ((EvaluationTask)this.target).listener.onError(null, new ResponseError(code, message), text);
                        }
                    }

                    ((EvaluationTask)this.target).recorder.stop();
                    ((EvaluationTask)this.target).finished = true;
                    if(((EvaluationTask)this.target).stopRequested) {
                        ((EvaluationTask)this.target).notifyStopped();
                    }

                    ((EvaluationTask)this.target).cancel();
                    return;
                }
                catch(JSONException e) {
                    // A malformed frame leaves the task running; only the log and stack trace
                    // record it.
                    Log.e("J2.f", "result json Parse error" + e + "| json test=" + text);
                    e.printStackTrace();
                    return;
                }
            }
            default: {
                if(((VoiceEvaluator)this.target).listener != null) {
                    ((VoiceEvaluator)this.target).listener.onMessage(text);
                }

                Log.i("J2.i", "WebSocketListener onMessage String".concat(text));
                try {
                    JSONObject json = new JSONObject(text);
                    Log.d("J2.i", "jsonObject: " + json.toString());
                    int code = json.getInt("code");
                    String message = json.getString("message");
                    boolean isFinal = json.has("final");
                    // Voice mode keeps no finished flag; a final frame just delivers the result
                    // and cancels.
                    if(isFinal && TextUtils.equals(json.getString("final"), "1")) {
                        if(((VoiceEvaluator)this.target).listener != null) {
                            ((VoiceEvaluator)this.target).listener.onFinalResult(text);
                        }

                        ((VoiceEvaluator)this.target).cancel();
                        return;
                    }

                    if(code == 0) {
                        Log.w("J2.i", "result json Parse error| json test=".concat(text));
                        return;
                    }

                    // Unlike mode 0, the error is reported even if the evaluator is already
                    // cancelled.
                    if(((VoiceEvaluator)this.target).listener != null) {
                        ((VoiceEvaluator)this.target).listener.onError(null, new ResponseError(code, message), text);
                    }

                    ((VoiceEvaluator)this.target).cancel();
                    return;
                }
                catch(JSONException e) {
                    // After logging, control falls out of the switch, which has the same effect as
                    // the return in mode 0.
                    Log.w("J2.i", "result json Parse error" + e + "| json test=" + text);
                    e.printStackTrace();
                }
            }
        }
    }

    @Override  // WebSocketListener
    public final void onOpen(WebSocket webSocket, Response response) {
        switch(this.mode) {
            case 0: {
                // The socket opened after cancellation, so it is closed at once with 4102, a code
                // in the application range, and never stored on the owner.
                if(((EvaluationTask)this.target).cancelled) {
                    Log.w("J2.f", "evaluation is stopped before socket open");
                    webSocket.close(4102, "evaluation is stopped before socket open");
                    // Locking on target makes clearing webSocket and calling cancel exclusive with
                    // any other code synchronized on the same owner.
                    synchronized(this.target) {
                        ((EvaluationTask)this.target).webSocket = null;
                        response.close();
                        ((EvaluationTask)this.target).cancel();
                    }
                }
                else {
                    ((EvaluationTask)this.target).webSocket = webSocket;
                    // In the normal path the socket is stored without taking the lock, unlike the
                    // cancelled path above.
                    Log.i("J2.f", "WebSocketListener onOpen" + response.message());
                }

                break;
            }
            default: {
                // Same late-open handling as mode 0, applied to the VoiceEvaluator.
                if(((VoiceEvaluator)this.target).cancelled) {
                    Log.w("J2.i", "evaluation is stopped before socket open");
                    webSocket.close(4102, "evaluation is stopped before socket open");
                    // Same lock on the owner as mode 0 while webSocket is cleared and cancel runs.
                    synchronized(this.target) {
                        ((VoiceEvaluator)this.target).webSocket = null;
                        response.close();
                        ((VoiceEvaluator)this.target).cancel();
                    }
                }
                else {
                    ((VoiceEvaluator)this.target).webSocket = webSocket;
                    // The stored socket is the owner's handle for this connection from here on.
                    Log.i("J2.i", "WebSocketListener onOpen" + response.message());
                }

                break;
            }
        }
    }
}
