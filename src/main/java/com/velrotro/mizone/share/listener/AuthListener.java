/*
 * Callback pair reporting an authorization result: uid with bundle, or failure cause.
 */
package com.velrotro.mizone.share.listener;

import android.os.Bundle;

public interface AuthListener {

    void onAuthSuccess(String uid, Bundle bundle);

    void onAuthFail(String uid, Throwable t);

}
