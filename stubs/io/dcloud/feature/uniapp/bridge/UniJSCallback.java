package io.dcloud.feature.uniapp.bridge;

/** Stand-in for the uni-app runtime: hands a module's result back to the page. */
public interface UniJSCallback {
    /** The page's callback is released afterwards. */
    void invoke(Object data);

    /** The page's callback is kept for more. */
    void invokeAndKeepAlive(Object data);
}
