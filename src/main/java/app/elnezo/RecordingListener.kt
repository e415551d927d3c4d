/*
 * Ends a streamed recording. A final result is parsed, added to the plug-in's results and sent as
 * the startRecording reply. An error is sent as a RECORDING_ERROR reply, with the frame text as
 * details. Both paths first clear the recording flag and the pending result through finish.
 */
package app.elnezo

import android.util.Log
import evaluation.EvaluationListener
import model.ConnectionError
import model.ResponseError
import reply.Result

/**
 * Answers the pending startRecording call with the streamed evaluation's final result, or with
 * the error that ended it, and resets the recording state.
 */
class RecordingListener(val plugin: TencentElneZoPlugin) : EvaluationListener {
  override fun onMessage(text: String?) {
    Log.d("TencentElneZo", "Evaluation message: $text")
  }

  override fun onFinalResult(text: String?) {
    val map = plugin.parseEvaluationResult(text ?: "")
    plugin.results.add(map)
    finish()?.success(map)
  }

  override fun onError(connectionError: ConnectionError?, responseError: ResponseError?, text: String?) {
    finish()?.error("RECORDING_ERROR", describeError(connectionError, responseError), text)
  }

  /**
   * Takes the pending reply and clears it, so a second callback finds null and sends nothing. The
   * flag is reset before replying, so a caller woken by the reply already sees recording off.
   */
  private fun finish(): Result? {
    val result = plugin.pendingResult
    plugin.recording = false
    plugin.pendingResult = null
    return result
  }
}

/** The message of an evaluation's error: the connection's, else the service's. */
fun describeError(connectionError: ConnectionError?, responseError: ResponseError?): String =
  if (connectionError != null) {
    "Connection error ${connectionError.code}: ${connectionError.message}"
  } else {
    "Service error ${responseError?.code}: ${responseError?.message}"
  }
