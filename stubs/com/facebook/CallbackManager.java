/*
 * Stand-in for the Facebook SDK's CallbackManager (sign-in SDK; its dependencies do not resolve
 * from the registry). It keeps the last activity result handed to it and does nothing else.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
