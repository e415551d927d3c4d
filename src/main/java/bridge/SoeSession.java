/*
 * Wraps one evaluation for the plug-in. start builds the request from params, picks the evaluator
 * by useStreaming, wires the listeners and runs the evaluator on a new thread named
 * soe-evaluation. stop blocks on a streamed evaluation until it ends, and release cancels
 * whichever evaluator was started.
 */
package bridge;

import app.socket.AppHelper;
import app.socket.CloudHostnameVerifier;
import app.socket.EvaluationTask;
import app.socket.VoiceEvaluator;

import config.EvalParams;
import config.ServiceConfig;
import evaluation.EvaluationListener;
import evaluation.OralEvaluator;
import model.EvaluationConfig;

import okhttp3.OkHttpClient;

/**
 * One evaluation for the plug-in: streamed from the microphone (an EvaluationTask) or sent whole
 * (a VoiceEvaluator), each on its own thread.
 */
public final class SoeSession {
    public final EvalParams params;
    public OralEvaluator evaluator;

    public SoeSession(EvalParams params) {
        this.params = params;
    }

    // errorListener gets the recorder's errors; a one-shot evaluation has none.
    public void start(EvaluationListener listener, EvaluationListener errorListener) {
        EvaluationConfig request = new EvaluationConfig(params.params, params.audioBuffer);
        // One OkHttpClient is built lazily and shared by all sessions; the class lock keeps two
        // starting sessions from each building one.
        synchronized (AppHelper.class) {
            if (AppHelper.sharedClient == null) {
                AppHelper.sharedClient = new OkHttpClient.Builder()
                        .hostnameVerifier(new CloudHostnameVerifier())
                        .build();
            }
        }
        // Built on each start, so the endpoint follows the soe.endpoint property as it stands at
        // that moment.
        ServiceConfig config = new ServiceConfig();
        Runnable task;
        if (params.useStreaming) {
            EvaluationTask streaming = new EvaluationTask(request, params, AppHelper.sharedClient, config);
            streaming.listener = listener;
            streaming.errorListener = errorListener;
            evaluator = streaming;
            task = streaming;
        } else {
            VoiceEvaluator oneShot = new VoiceEvaluator(request, params, AppHelper.sharedClient, config);
            oneShot.listener = listener;
            evaluator = oneShot;
            task = oneShot;
        }
        new Thread(task, "soe-evaluation").start();
    }

    // Ends a streamed recording and waits for its result.
    public void stop() {
        // A one-shot evaluation has nothing to stop, so for it this returns at once.
        if (evaluator instanceof EvaluationTask) {
            ((EvaluationTask) evaluator).stop();
        }
    }

    public void release() {
        // Does nothing before start, while evaluator is still null.
        if (evaluator != null) {
            evaluator.cancel();
        }
    }
}
