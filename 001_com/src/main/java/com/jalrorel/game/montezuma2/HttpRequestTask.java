package com.jalrorel.game.montezuma2;

final class HttpRequestTask implements Runnable {
    final String      url;
    final String      method;
    final byte[]      body;
    final String[][]  headers;
    final BlockingResult callback;

    HttpRequestTask(String url, String method, byte[] body, String[][] headers, BlockingResult callback) {
        this.url      = url;
        this.method   = method;
        this.body     = body;
        this.headers  = headers;
        this.callback = callback;
    }

    /**
     * The callback always receives one {response, error} pair. Throwables that are not Exceptions
     * are wrapped in an Exception holding their text, so the callback sees a single error type.
     */
    @Override
    public void run() {
        Exception error = null;
        byte[]    response = null;

        try {
            response = Utils.readHttpResponse(url, method, body, headers);
        } catch (Exception e) {
            error = e;
        } catch(Throwable e) {
            if (GameConfig.debugMode) {
                Utils.logDebugObject("httpRequest(" + url + ", " +
                        method + ", " + body + ") error:", true, e);
            } else {
                e.printStackTrace();
            }
            error = new Exception("" + e);
            response = null;
        }

        callback.accept(new Object[] { response, error });
    }
}
