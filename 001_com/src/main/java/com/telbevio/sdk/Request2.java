package com.telbevio.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the SDK's server: it goes to the path named after its class, with its parameters
 * as a form; the reply's payload lies under the same name and is parsed into its response class.
 */
public class Request2 {
    private final Class<? extends BaseResponse> responseClass;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    private ProfileCallback listener;

    protected Request2(final Class<? extends BaseResponse> responseClass) {
        this.responseClass = responseClass;
    }

    public final String getName() {
        return getClass().getSimpleName();
    }

    protected final void put(final String key, final Object value) {
        if (value != null) {
            params.put(key, String.valueOf(value));
        }
    }

    final BaseResponse newResponse() {
        try {
            BaseResponse response = responseClass.newInstance();
            response.setKey(getName());
            return response;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public final void setListener(final ProfileCallback listener) {
        this.listener = listener;
    }

    public final void setCallback(final ProfileCallback listener) {
        setListener(listener);
    }

    public final void setResultListener(final ProfileCallback listener) {
        setListener(listener);
    }

    public final void setResponseHandler(final ProfileCallback listener) {
        setListener(listener);
    }

    final ProfileCallback getListener() {
        return listener;
    }

    public final void setImageSize(final int width, final int height) {
        put("w", width);
        put("h", height);
    }

    public final void setImageSize(final ImageSize size) {
        setImageSize(size.width, size.height);
    }

    public final void setImageDimensions(final int width, final int height) {
        setImageSize(width, height);
    }
}
