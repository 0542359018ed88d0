package com.pritatix.sdk.callback;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): the one-method answer
 * callback that the SDK and its plugs answer through.
 */
public interface Callable<T> {

    /**
     * Receives one answer.
     */
    void call(T result);
}
