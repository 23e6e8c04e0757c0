/*
 * Records which app the user picked in a share chooser: the component from EXTRA_CHOSEN_COMPONENT
 * in the delivered intent supplies a package name, which is stored in FixITCoreApplication.
 */
package no.welralor.fixit.activity.appointment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import no.welralor.fixit.FixITCoreApplication;

public class PhotoShareBroadcastReceiver
        extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName chosenComponent =
                (ComponentName) intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT); //... the package and class name you chose
        // Only the package name is kept; the chosen class is just logged.
        FixITCoreApplication.setPhotoSharePackageName(chosenComponent.getPackageName());
        Log.d("fixit", "Received intent after selection: " + chosenComponent);
    }
}
