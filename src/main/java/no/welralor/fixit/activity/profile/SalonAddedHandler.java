/*
 * Handles the add-to-my-salons response for a SiteMatchingSalonHandler: shows a progress dialog on
 * that handler's activity at start and, on success, runs the activity's back handling.
 */
package no.welralor.fixit.activity.profile;

import no.welralor.fixit.model.webservice.handler.SalonsResponseHandler;

class SalonAddedHandler extends SalonsResponseHandler {

    final SiteMatchingSalonHandler handler;


    SalonAddedHandler(SiteMatchingSalonHandler handler) {
        this.handler = handler;
    }


    @Override
    public void onStart() {
        showProgressDialog(handler.activity, null);
    }

    @Override
    public void onSuccess(Response response) {
        handler.activity.onBackPressed();
    }
}
