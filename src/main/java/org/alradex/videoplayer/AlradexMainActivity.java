/*
 * Extends AlradexMainActivity2 and records in created that the persistable-state variant of
 * onCreate has run.
 */
package org.alradex.videoplayer;

import android.os.Bundle;
import android.os.PersistableBundle;

public class AlradexMainActivity extends AlradexMainActivity2 {

    private boolean created = false;

    @Override
    public void onCreate(Bundle icicle, PersistableBundle persistentState) {
        super.onCreate(icicle, persistentState);
        created = true;
    }
}
