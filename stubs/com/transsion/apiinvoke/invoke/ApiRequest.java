/*
 * Stand-in for the apiinvoke IPC client, which can't be had here. Instead of crossing processes,
 * invoke() calls, in this process, the public method named apiMethod, with the added parameters,
 * on the object registered under apiName. No such object or method, or a throw, gives null content.
 */
package com.transsion.apiinvoke.invoke;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiRequest {
    private static final Map<String, Object> sApis = new ConcurrentHashMap<>();

    private final String mApiName;
    private final String mApiMethod;
    private final List<Object> mParameters;

    private ApiRequest(Builder builder) {
        mApiName = builder.apiName;
        mApiMethod = builder.apiMethod;
        mParameters = builder.parameters;
    }

    /** Serves the public methods of api under apiName, replacing what was there. */
    public static void register(String apiName, Object api) {
        sApis.put(apiName, api);
    }

    public ApiResponse invoke() {
        Object api = sApis.get(mApiName);
        if (null != api) {
            for (Method method : api.getClass().getMethods()) {
                if (method.getName().equals(mApiMethod)
                        && method.getParameterCount() == mParameters.size()) {
                    try {
                        return new ApiResponse(method.invoke(api, mParameters.toArray()));
                    } catch (ReflectiveOperationException | IllegalArgumentException e) {
                        break;
                    }
                }
            }
        }
        return new ApiResponse(null);
    }

    public static class Builder {
        private String apiName;
        private String apiMethod;
        private final List<Object> parameters = new ArrayList<>();

        public Builder apiName(String apiName) {
            this.apiName = apiName;
            return this;
        }

        public Builder apiMethod(String apiMethod) {
            this.apiMethod = apiMethod;
            return this;
        }

        public Builder addParameter(Object parameter) {
            parameters.add(parameter);
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }
}
