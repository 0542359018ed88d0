package com.pritatix.sdk.callback;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): the game's callback for
 * sign-in, payment, sign-out and quit answers. Each answer is JSON text {"status","message","data"}.
 */
public interface IPritaTixCallback {

    void loginCallBack(String result);

    void payCallBack(String result);

    void loginOutCallBack(String result);

    void quitCallBack(String result);
}
