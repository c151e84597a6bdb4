/*
 * Generic injection contract: inject receives a nested Provider and returns a value of its type T.
 */
package app.injection;

import androidx.annotation.c1_2;

@c1_2
public abstract interface Injector {
    public <T> T inject(Provider<T> provider);

    public abstract interface Provider<T> {

        public abstract T get();
    }
}
