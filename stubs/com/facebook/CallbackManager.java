// Stand-in for the Facebook SDK's CallbackManager: hands the results of the stand-in Facebook page
// (FacebookActivity) from the activity's onActivityResult to the callback registered for them.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
