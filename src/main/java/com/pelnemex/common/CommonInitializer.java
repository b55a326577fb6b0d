/*
 * Startup initializer that builds the shared CommonApplication from the process's Application
 * object. When the application context is not an Application, it logs a warning and returns the
 * singleton without calling create or init on it. No dependencies are declared, so no other
 * initializer is ordered before it.
 */
package com.pelnemex.common;

import android.app.Application;
import android.content.Context;

import com.pelnemex.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CommonInitializer implements androidx.startup.Initializer<CommonApplication> {
    @NotNull
    @Override
    public CommonApplication create(@NotNull Context context) {
        Application application = context.getApplicationContext() instanceof Application ? (Application) context.getApplicationContext() : null;
        if(null != application){
            CommonApplication commonApplication = CommonApplication.getInstance();
            // create must receive the Application before init runs, since both act on the same
            // singleton.
            commonApplication.create(application);
            commonApplication.init();
            return commonApplication;
        }
        Logger.warn("CommonInitializer create error: context as Application error!!");
        return CommonApplication.getInstance();
    }

    @NotNull
    @Override
    public List<Class<? extends androidx.startup.Initializer<?>>> dependencies() {
        // Empty list: this initializer waits on no other startup component.
        return new ArrayList<>();
    }
}
