/*
 * Stand-in for the Facebook SDK's CallbackManager (sign-in SDK; its dependencies do not resolve
 * from the registry). Plain: it takes the activity results handed to it and does nothing.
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
