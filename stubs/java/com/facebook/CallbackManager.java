// Stand-in for the Facebook SDK 4.x (com.facebook.CallbackManager), not rebuilt: the activity hands it its
// activity results, and it passes those of the stand-in login and share to their callbacks.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns whether the result belonged to a login or share started through this manager. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
