package com.pritatix.sdk.bean;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): the plain answer bean,
 * turned into JSON {"status","message","data","type"} by ObjectUtil. Unset fields stay "".
 */
public class BaseBean {

    private String status = "";
    private String message = "";
    private Object data = "";
    private String type = "";

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
