package evaluation;

import model.ConnectionError;
import model.ResponseError;

/** Receives what the service sends back during one evaluation. */
public interface EvaluationListener {
    // Every text frame, before it is read.
    void onMessage(String text);

    // The frame that ends the evaluation with its result.
    void onFinalResult(String text);

    // Exactly one of connectionError and responseError is set; text is the frame that carried a
    // response error.
    void onError(ConnectionError connectionError, ResponseError responseError, String text);
}
