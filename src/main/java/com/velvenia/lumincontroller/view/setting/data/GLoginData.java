/*
 * Carries the login action for a settings row together with an optional visibility check. With no
 * show function set, isShow is true; otherwise the build result must be the Boolean.TRUE instance
 * itself.
 */
package com.velvenia.lumincontroller.view.setting.data;

import app.model.ObjectBuilder;

public class GLoginData {
    private final Runnable pressLoginRunnable;
    private ObjectBuilder showFunc;

    public GLoginData(Runnable pressLoginRunnable) {
        this.pressLoginRunnable = pressLoginRunnable;
    }

    public Runnable getPressLoginRunnable() {
        return pressLoginRunnable;
    }

    public boolean isShow() {
        return showFunc == null || showFunc.build() == Boolean.TRUE;
    }

    public GLoginData setShowFunc(ObjectBuilder showFunc) {
        this.showFunc = showFunc;
        return this;
    }
}
