// Host stand-in: retry: run() calls call() again, interval seconds apart and up to three times, on the
// exceptions that call()'s @RetryCondition names.
package org.fenlario.core.retry;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.springframework.util.ReflectionUtils;

public abstract class Retry<T> {
    protected int interval = 1;
    protected int times = 3;

    protected abstract T call();

    public T run() {
        RetryCondition condition = ReflectionUtils.findMethod(getClass(), "call").getAnnotation(RetryCondition.class);
        for (int tried = 1; ; tried++) {
            try {
                return call();
            } catch (RuntimeException e) {
                if (tried >= times || condition == null
                        || Arrays.stream(condition.onExceptions()).noneMatch(type -> type.isInstance(e))) {
                    throw e;
                }
                LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(interval));
            }
        }
    }
}
