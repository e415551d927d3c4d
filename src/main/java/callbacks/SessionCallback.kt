/*
 * Answers one one-shot evaluation. The final text is parsed into the success reply, and an error
 * becomes an EVALUATION_ERROR reply with the frame text as details. Either way the session is
 * released afterwards, so its evaluator is cancelled only after the caller has its reply.
 */
package callbacks

import android.util.Log
import app.elnezo.TencentElneZoPlugin
import app.elnezo.describeError
import bridge.SoeSession
import evaluation.EvaluationListener
import model.ConnectionError
import model.ResponseError
import reply.Result

/** Answers a one-shot evaluation's call with its final result or error, then releases its session. */
class SessionCallback(
  val plugin: TencentElneZoPlugin,
  val result: Result,
  val session: SoeSession,
  val code: Int
) : EvaluationListener {
  override fun onMessage(text: String?) {
    Log.d("TencentElneZo", "Evaluation message: $text")
  }

  override fun onFinalResult(text: String?) {
    result.success(plugin.parseEvaluationResult(text ?: ""))
    session.release()
  }

  override fun onError(connectionError: ConnectionError?, responseError: ResponseError?, text: String?) {
    result.error("EVALUATION_ERROR", describeError(connectionError, responseError), text)
    session.release()
  }
}
