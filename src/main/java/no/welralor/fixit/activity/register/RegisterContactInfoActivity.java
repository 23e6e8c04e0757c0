/*
 * Runs the contact-info step of registration on top of the profile contact form. Saving creates or
 * updates the customer over REST, then uploads any pending profile image, then picks the next
 * screen. When the customer has no ID yet and the app-wide URL data is flagged valid, the chain
 * and a site are taken from that data before the customer is created. saveImage keeps the profile
 * image in a private temporary file until onSaveCustomerComplete has a saved customer to attach it
 * to. loadNextStep sends the user to the customer program signup or straight to the consent
 * screen, and customers returned by child screens replace the held one.
 */
package no.welralor.fixit.activity.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.profile.ProfileContactInfoActivity;
import no.welralor.fixit.activity.userconsent.UpdateConsentActivity;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.CustomerProgram;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.ImageRestClient;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.CreateCustomerResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomerProgramsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.model.webservice.handler.StoreImageResponseHandler;
import no.welralor.fixit.model.webservice.handler.UpdateCustomerResponseHandler;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.widget.StoredImageLoader;

public class RegisterContactInfoActivity extends ProfileContactInfoActivity {

    /**
     * Request codes for child screens. onActivityResult accepts a returned customer for any of the
     * three, but only the customer program code is started from this class.
     */
    public static final int REGISTER_SITE_REQUEST_CODE = 1;
    public static final int REGISTER_EMPLOYEE_REQUEST_CODE = 2;
    public static final int REGISTER_CUSTOMERPROGRAM_REQUEST_CODE = 3;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Customize titlebar
        if(titleBarButtonRight != null) {
            titleBarButtonRight.setText(getString(R.string.register_button_next));
        }
    }

    @Override
    protected void saveButtonClicked() {
        // Copies the form fields into customer before any branch reads its ID or sends it.
        setValuesInCustomerObject();
        // Only a new customer (no ID yet) that arrives with valid URL data takes the site lookup
        // path. Every other case falls through to a plain create or update below.
        if(customer.getCustomerID() == null && FixITCoreApplication.urlDataParser.getUrlValid()) {
            customer.setChainID(Integer.valueOf(FixITCoreApplication.urlDataParser.getChainId()));
            // The chain ID is held as a string and parsed here. A non-numeric value makes
            // Integer.valueOf throw NumberFormatException.
            SiteRestClient.getSites(Integer.valueOf(FixITCoreApplication.urlDataParser.getChainId()).intValue(), new GetSitesResponseHandler() {
                @Override
                public void onSuccess(ArrayList<Site> sites) {
                    // doNotBlock becomes true when the URL site ID is 0, so the first site in the
                    // list is chosen. Otherwise only a site whose numeric ID equals the URL site
                    // ID is chosen. Example: URL site 0 with sites [12, 15] picks 12, URL site 15
                    // picks 15, and URL site 20 matches nothing, so no customer is created.
                    boolean doNotBlock = false;
                    for(Site site : sites) {
                        if(Integer.valueOf(FixITCoreApplication.urlDataParser.getSiteId()).intValue() == 0) {
                            doNotBlock = true;
                        }
                        if(site.getSiteIdInt() == Integer.valueOf(FixITCoreApplication.urlDataParser.getSiteId()).intValue() || doNotBlock) {
                            String siteID = site.getSiteID();
                            customer.setFavouriteSiteID(siteID);
                            customer.setSiteID(siteID);
                            // Clearing the flag makes any later save skip this lookup path, even
                            // if the create request below fails.
                            FixITCoreApplication.urlDataParser.setUrlValid(false);

                            CustomerRestClient.createCustomer(customer, new CreateCustomerResponseHandler() {
                                @Override
                                public void onStart() {
                                    showProgressDialog(RegisterContactInfoActivity.this, "Oppretter profil...").setCancelable(false);
                                }

                                @Override
                                public void onSuccess(Customer customer) {
                                    onSaveCustomerComplete(customer);
                                }

                                @Override
                                public void onFailure(final Throwable e) {
                                    DialogUtil.showError(RegisterContactInfoActivity.this, e);
                                }
                            });
                            // Stops at the first match, so at most one create request is sent.
                            break;
                        }
                    }
                }
            });
        } else {
            // A null ID means the customer has not been stored on the server yet, so it is
            // created. Otherwise the existing record is updated.
            if(customer.getCustomerID() == null) {
                CustomerRestClient.createCustomer(customer, new CreateCustomerResponseHandler() {
                    @Override
                    public void onStart() {
                        showProgressDialog(RegisterContactInfoActivity.this, "Oppretter profil...").setCancelable(false);
                    }

                    @Override
                    public void onSuccess(Customer customer) {
                        onSaveCustomerComplete(customer);
                    }

                    @Override
                    public void onFailure(final Throwable e) {
                        DialogUtil.showError(RegisterContactInfoActivity.this, e);
                    }
                });
            } else {
                CustomerRestClient.updateCustomer(customer, new UpdateCustomerResponseHandler() {
                    @Override
                    public void onStart() {
                        showProgressDialog(RegisterContactInfoActivity.this, "Lagrer profil...").setCancelable(false);
                    }

                    @Override
                    public void onSuccess(Customer customer) {
                        onSaveCustomerComplete(customer);
                    }

                    @Override
                    public void onFailure(final Throwable e) {
                        DialogUtil.showError(RegisterContactInfoActivity.this, e);
                    }
                });
            }
        }
    }

    /**
     * Opens the consent screen. The last argument is true only when the customer has a program and
     * has already been stored.
     */
    protected void gotoConsentActivity() {
        UpdateConsentActivity.Companion.start(
            RegisterContactInfoActivity.this, customer, true, customer.hasCustomerProgram() && customer.getCustomerID() != null
        );
    }

    @Override
    public void loadNextStep() {
        // A customer who already has a program skips the program lookup. The decision is recorded
        // app-wide and the flow goes straight to consent.
        if(customer.hasCustomerProgram()) {
            Log.i("fixit", "customer has customerprogram");
            FixITCoreApplication.setDecidedOnCustomerProgram(true, customer);
            gotoConsentActivity();
        } else {
            // Fetches the chain's customer programs. A failed request still moves on to consent.
            CustomerRestClient.getCustomerPrograms(customer.getChainID(), new GetCustomerProgramsResponseHandler() {
                @Override
                public void onStart() {
                    showProgressDialog(RegisterContactInfoActivity.this, "Laster...");
                }

                @Override
                public void onSuccess(final ArrayList<CustomerProgram> customerPrograms) {
                    // The signup screen is offered only when the activity is not finishing and at
                    // least one program both shows a teaser and allows signup. Every other outcome
                    // falls through to the consent screen below.
                    if(!isFinishing() && customerPrograms != null && customerPrograms.size() > 0) {
                        Log.i("fixit", "chain has customerprograms");
                        boolean showCustomerProgram = false;
                        for(CustomerProgram customerProgram : customerPrograms) {
                            if(customerProgram.isShowTeaser() && customerProgram.isAllowSignUp()) {
                                showCustomerProgram = true;
                                break;
                            }
                        }
                        if(showCustomerProgram) {
                            Intent intent = new Intent();
                            intent.setClass(RegisterContactInfoActivity.this, RegisterCustomerProgramActivity.class);
                            intent.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", customer);
                            intent.putExtra("no.welralor.fixit.activity.profile.CustomerProgramActivity.EXTRA_CUSTOMER_PROGRAMS", customerPrograms);
                            // The signup screen gets the customer and the full program list. The
                            // return keeps this path from also opening consent.
                            startActivityForResult(intent, REGISTER_CUSTOMERPROGRAM_REQUEST_CODE);
                            return;
                        }
                    } else {
                        Log.i("fixit", "chain has no customerprograms");
                    }
                    gotoConsentActivity();
                }

                @Override
                public void onFailure(Throwable e) {
                    gotoConsentActivity();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are used. A missing customer extra leaves the current customer
        // in place.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == REGISTER_EMPLOYEE_REQUEST_CODE || requestCode == REGISTER_SITE_REQUEST_CODE || requestCode == REGISTER_CUSTOMERPROGRAM_REQUEST_CODE) {
                Customer customer = data.getParcelableExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER");
                if(customer != null) {
                    this.customer = customer;
                }
            }
        }
    }

    /**
     * Stores the image in a temporary file until the customer has been saved.
     */
    @Override
    protected void saveImage(Bitmap bitmap) {

        // The flag is set first, so a later save tries to read and upload the file even if writing
        // it fails here.
        customer.hasChangedCustomerImage = true;
        // MODE_PRIVATE overwrites any earlier temporary image, so only the most recently chosen
        // picture is kept.
        try (FileOutputStream out = openFileOutput("temporary_profile_image", Context.MODE_PRIVATE)) {
            // Compressed as JPEG at quality 80. The bitmap is recycled straight after, so callers
            // must not use it again.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            bitmap.recycle();
        } catch (Throwable e) {
            Log.e("fixit", "error compressing temp image", e);
        }
    }

    /**
     * Uploads the temporary profile image, if it was changed, before moving on to the next step.
     */
    protected void onSaveCustomerComplete(final Customer customer) {
        // Only the site and customer ID are copied from the server's reply into the held customer.
        // The upload and later steps use the stored ID, while other locally edited fields stay as
        // they were.
        this.customer.setSiteID(customer.getSiteID());
        this.customer.setCustomerID(customer.getCustomerID());

        // The IDs are copied before this check, so they are kept even if the screen is closing.
        // Nothing else runs in that case.
        if(isFinishing()) {
            return;
        }

        if(this.customer.hasChangedCustomerImage) {
            StoredImageLoader.clearCache();

            byte[] data = null;
            // Reads the whole temporary file in 1024-byte chunks. A read error leaves data null,
            // shows the image error dialog and skips the upload.
            try (FileInputStream in = openFileInput("temporary_profile_image")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read;
                while((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                data = out.toByteArray();
            } catch (Exception e) {
                Log.e("fixit", "error reading temp image", e);
                showImageError();
            }

            if(data != null) {
                ImageRestClient.storeImage(this.customer, data, new StoreImageResponseHandler() {
                    @Override
                    public void onStart() {
                        showProgressDialog(RegisterContactInfoActivity.this, "Lagrer profilbilde...");
                    }

                    @Override
                    public void onSuccess(String imageId) {
                        // The next step waits for the upload to succeed. If the upload fails,
                        // showImageError lets the user decide whether to continue.
                        if(isFinishing()) {
                            return;
                        }
                        loadNextStep();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        showImageError();
                    }
                });
            }

        } else {

            loadNextStep();

        }
    }

    /**
     * Asks whether to continue without the picture. OK goes on with loadNextStep, and the negative
     * button only closes the dialog, so the user stays on this form. The dialog is not cancelable,
     * so one of the two buttons must be chosen.
     */
    protected void showImageError() {
        if(isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterContactInfoActivity.this);
        builder.setMessage("Kunne ikke lagre profilbilde, fortsette likevel?")
                .setTitle("Opplasting feilet")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> {
                    dialog.cancel();
                    loadNextStep();
                })
                .setNegativeButton("Avbryt", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly instead of using the parent class's back handling.
        finish();
    }
}
