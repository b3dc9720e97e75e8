// Stand-in for AppLovin MAX (not served by our registries): which views of the app's own layout
// show which parts of a native ad.
package com.applovin.mediation.nativeAds;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

public class MaxNativeAdViewBinder {

    final View mainView;
    final int titleTextViewId;
    final int bodyTextViewId;
    final int iconImageViewId;
    final int mediaContentViewGroupId;
    final int callToActionButtonId;

    private MaxNativeAdViewBinder(Builder b) {
        mainView = b.mainView;
        titleTextViewId = b.titleTextViewId;
        bodyTextViewId = b.bodyTextViewId;
        iconImageViewId = b.iconImageViewId;
        mediaContentViewGroupId = b.mediaContentViewGroupId;
        callToActionButtonId = b.callToActionButtonId;
    }

    /**
     * This stub's builder takes only a View and these five view ids, whereas the real MAX builder
     * also accepts a layout resource id and further views, such as the advertiser text.
     */
    public static class Builder {
        private final View mainView;
        private int titleTextViewId = View.NO_ID;
        private int bodyTextViewId = View.NO_ID;
        private int iconImageViewId = View.NO_ID;
        private int mediaContentViewGroupId = View.NO_ID;
        private int callToActionButtonId = View.NO_ID;

        public Builder(@NonNull View mainView) {
            this.mainView = mainView;
        }

        @NonNull
        public Builder setTitleTextViewId(@IdRes int id) {
            titleTextViewId = id;
            return this;
        }

        @NonNull
        public Builder setBodyTextViewId(@IdRes int id) {
            bodyTextViewId = id;
            return this;
        }

        @NonNull
        public Builder setIconImageViewId(@IdRes int id) {
            iconImageViewId = id;
            return this;
        }

        @NonNull
        public Builder setMediaContentViewGroupId(@IdRes int id) {
            mediaContentViewGroupId = id;
            return this;
        }

        @NonNull
        public Builder setCallToActionButtonId(@IdRes int id) {
            callToActionButtonId = id;
            return this;
        }

        @NonNull
        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
