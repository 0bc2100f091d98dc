/*
 * Host lifecycle callbacks. a copies an incoming non-null Bundle and marks it restored. b hands
 * saving to AppBootstrap.saveState, and clearState drops the copy once restoreState has used it.
 */
package unnamed;

import android.os.Bundle;

class HibernateListener implements javax.microedition.midlet.e {
    Bundle savedState;
    public boolean restored = false;

    HibernateListener() {
    }

    @Override
    public void a(Bundle bundle) {
        if (bundle != null) {
            restored = true;
            // Stores a copy rather than the host's Bundle, so restoreState reads the values as
            // they were at this point.
            savedState = new Bundle(bundle);
        }
    }

    @Override
    public void b(Bundle bundle) {
        AppBootstrap.saveState(bundle);
    }

    public void clearState() {
        restored = false;
        savedState = null;
    }
}
