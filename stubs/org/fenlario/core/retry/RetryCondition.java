// Host stand-in: retry condition: the exceptions on which Retry calls call() again.
package org.fenlario.core.retry;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RetryCondition {
    Class<? extends Throwable>[] onExceptions();
}
