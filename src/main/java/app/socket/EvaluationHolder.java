/*
 * Immutable wrapper that holds a single EvaluationTask reference.
 */
package app.socket;

public final class EvaluationHolder {

    public final EvaluationTask task;

    public EvaluationHolder(EvaluationTask evaluationTask) {
        this.task = evaluationTask;
    }
}
