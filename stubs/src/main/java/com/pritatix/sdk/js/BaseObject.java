package com.pritatix.sdk.js;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): the base of the objects the
 * SDK's web pages talk to. Only its class name is used (as the "objectName" extra of SdkActivity).
 */
public class BaseObject {
}
