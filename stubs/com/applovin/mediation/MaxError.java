// Stand-in for AppLovin MAX (not served by our registries): an error.
package com.applovin.mediation;

import androidx.annotation.NonNull;

public interface MaxError {
    int getCode();

    @NonNull
    String getMessage();
}
