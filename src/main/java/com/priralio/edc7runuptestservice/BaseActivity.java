package com.priralio.edc7runuptestservice;

import android.app.Activity;

import com.priralio.diagcom.management.DiagServiceComProtocol;

/**
 * Base of the platform's test screens: the diagnostic platform hands each screen its link to the
 * vehicle interface through SetTestServiceComObj.
 */
public abstract class BaseActivity extends Activity {

    /**
     * The tests also pass null here, to clear the link.
     */
    public abstract int SetTestServiceComObj(DiagServiceComProtocol comProtocol);
}
