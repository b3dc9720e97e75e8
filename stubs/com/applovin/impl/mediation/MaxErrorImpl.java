// Stand-in for AppLovin MAX (not served by our registries): an error with a code and message.
package com.applovin.impl.mediation;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxError;

public class MaxErrorImpl implements MaxError {

    private final int code;
    private final String message;

    public MaxErrorImpl(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }

    @NonNull
    @Override
    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=" + message + "}";
    }
}
