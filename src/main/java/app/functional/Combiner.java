/*
 * A fold step: apply merges one TResult item into a TInput accumulator and returns a TInput.
 */
package app.functional;

import androidx.annotation.k0_2;

public interface Combiner<TInput, TResult> {
    @k0_2
    public TInput apply(TInput acc, TResult item);
}
