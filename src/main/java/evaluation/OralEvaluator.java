/*
 * Lets SoeSession hold either kind of evaluator and cancel it the same way.
 */
package evaluation;

/** An evaluation that can be cancelled; delegate names the evaluator doing the work. */
public abstract class OralEvaluator {
    public Object delegate = this;

    public abstract void cancel();
}
