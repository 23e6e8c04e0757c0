/*
 * Lets the user rate an appointment, or shows an existing rating as read-only. The appointment is
 * a required parcelable extra; without it the screen finishes at once. setRating switches the form
 * between editable mode, when given null, and display mode, when given a rating. onCreate decides
 * which: if the appointment has a numeric rating but no rating details, it shows the editable form
 * and fetches the details, otherwise it uses the details already on the appointment. Sending posts
 * a new rating and, on success, returns the updated appointment through the launching intent with
 * RESULT_OK.
 */
package no.welralor.fixit.activity.appointment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.FixITCoreActivity;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.model.webservice.AppointmentRestClient;
import no.welralor.fixit.model.webservice.RestClientException;
import no.welralor.fixit.model.webservice.handler.GetRatingResponseHandler;
import no.welralor.fixit.model.webservice.handler.RestResponseHandler;
import no.welralor.fixit.util.DialogUtil;

public class AppointmentRatingActivity extends FixITCoreActivity {
    public static final String EXTRA_APPOINTMENT = "no.welralor.fixit.activity.appointment.AppointmentRatingActivity.EXTRA_APPOINTMENT";
    public static final String EXTRA_DEFAULT_RATING = "no.welralor.fixit.activity.appointment.AppointmentRatingActivity.EXTRA_DEFAULT_RATING";
    private Appointment appointment;
    private RatingBar ratingBar;
    private EditText commentTextView;
    private RadioGroup privateCheck;
    private Button button;

    /**
     * Kept so that setRating(null) can restore the preset star count whenever the form returns to
     * editable mode.
     */
    private float defaultRating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        showTitleBar = false;

        super.onCreate(savedInstanceState);

        this.appointment = getIntent().getParcelableExtra(EXTRA_APPOINTMENT);
        // Every later step dereferences appointment, so the screen closes before any view is set
        // up.
        if (this.appointment == null) {
            finish();
            return;
        }

        setContentView(R.layout.appointment_rating);

        ratingBar = (RatingBar) findViewById(R.id.appointment_rating_bar);
        commentTextView = (EditText) findViewById(R.id.appointment_rating_comment);
        privateCheck = (RadioGroup) findViewById(R.id.appointment_rating_private_radio_group);

        button = (Button) findViewById(R.id.appointment_rating_send_button);
        // Fill out the whole screen
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentRatingActivity.this.finish();
            }
        });

        // Read as an int and widened to float; when the extra is absent the bar starts at 0 stars.
        defaultRating = getIntent().getIntExtra(EXTRA_DEFAULT_RATING, 0);
        ratingBar.setRating(defaultRating);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                validate();
            }
        });

        commentTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                validate();
            }
        });

        button.setEnabled(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with an empty string turns the Editable into a String, giving an
                // empty comment rather than null when nothing was typed.
                String comment = commentTextView.getText() + "";
                // The cast drops any fraction, so 3.5 stars becomes 3; a bar at 0 is rejected just
                // below before anything is sent.
                final int rating = (int) ratingBar.getRating();
                // Only the public radio button makes the rating public; with the private button or
                // no button checked, isPublic is false.
                boolean isPublic = privateCheck.getCheckedRadioButtonId() == R.id.appointment_rating_private_radio_public;

                if(rating == 0) {
                    DialogUtil.showDialog(AppointmentRatingActivity.this, getString(R.string.appointment_rating_not_rated_error), getString(R.string.appointment_rating_not_rated_error_title));
                    return;
                }

                final Appointment.Rating customerRating = new Appointment.Rating();
                customerRating.setComment(comment);
                customerRating.setPublic(isPublic);
                customerRating.setRating(rating);

                AppointmentRestClient.submitRating(customerRating,
                        appointment,
                        new RestResponseHandler<RestResponseHandler.DefaultResponse>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                showProgressDialog(AppointmentRatingActivity.this, "Lagrer...");
                            }

                            @Override
                            public void onSuccess(DefaultResponse response) {

                                // Updates the local appointment so the caller can show it as rated
                                // and no longer rateable without fetching it again.
                                appointment.setRating(rating);
                                appointment.setCanRate(false);

                                Intent intent = AppointmentRatingActivity.this.getIntent();
                                // Overwrites the appointment extra on the launching intent, so the
                                // caller reads the updated copy under the same key it used to
                                // start this screen.
                                intent.putExtra(AppointmentRatingActivity.EXTRA_APPOINTMENT, appointment);
                                AppointmentRatingActivity.this.setResult(Activity.RESULT_OK, intent);

                                finish();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                super.onFailure(throwable);
                                // On failure the screen stays open with the user's input, so
                                // sending can be retried.
                                DialogUtil.showError(AppointmentRatingActivity.this, throwable);
                            }
                        });
            }
        });

        // A positive rating number with no attached details means the appointment was rated
        // elsewhere; the details are fetched so they can be shown.
        if (appointment.appointmentRating == null && appointment.getRating() > 0) {
            // Shows the editable form while the fetch runs; the form stays editable unless a
            // rating arrives.
            setRating(null);
            // Fetch rating if appointment is already rated and the rating missing
            AppointmentRestClient.getRating(appointment, new GetRatingResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgressDialog(AppointmentRatingActivity.this, "Laster...");
                }

                @Override
                public void onSuccess(Appointment.Rating rating) {
                    super.onSuccess(rating);
                    setRating(rating);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);

                    // Error code 204 is treated as no stored rating: no dialog appears and the
                    // form stays editable.
                    if (throwable instanceof RestClientException && ((RestClientException)throwable).getErrorCode() == 204) {
                        // Ignore
                    } else {
                        // Any other failure shows the message and closes the screen once the
                        // dialog is dismissed.
                        DialogUtil.showError(AppointmentRatingActivity.this, throwable.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AppointmentRatingActivity.this.finish();
                            }
                        });
                    }
                }
            });
        } else {
            // appointmentRating may be null here, which leaves the form in editable mode.
            setRating(appointment.appointmentRating);
        }

        // Runs once after setup so the send button's state matches the initial rating and comment.
        validate();
    }

    /**
     * Switches the form between input mode (null) and display mode (a rating), then shows the
     * comment and answer rows only when display mode has text for them; the final blocks depend on
     * both flags being set in each branch.
     */
    private void setRating(Appointment.Rating rating) {
        TextView headerText = (TextView)findViewById(R.id.header);
        TextView textText = (TextView)findViewById(R.id.text);
        TextView commentText = (TextView)findViewById(R.id.appointment_rating_comment_text);
        TextView answerText = (TextView)findViewById(R.id.appointment_rating_answer_text);

        final boolean comment;
        final boolean answer;

        // Change text on top of the form depending on if a rating was set or not
        if (rating == null) {
            // Set header and text
            headerText.setText(R.string.appointment_rating_header);
            textText.setText(R.string.appointment_rating_text);
            // Show button
            button.setVisibility(View.VISIBLE);
            // Allow rating input
            ratingBar.setIsIndicator(false);
            ratingBar.setRating(defaultRating);
            // Allow comment input
            commentTextView.setEnabled(true);
            commentTextView.setVisibility(View.VISIBLE);
            // Allow private flag input
            privateCheck.setVisibility(View.VISIBLE);

            // In input mode no stored comment or answer exists, so the blocks below hide both
            // read-only rows.
            comment = false;
            answer = false;
        } else {
            // Set header and text
            headerText.setText(R.string.appointment_rating_header_after);
            textText.setText(R.string.appointment_rating_text_after);
            // Hide button
            button.setVisibility(View.GONE);
            // Set rating input to indicator view
            ratingBar.setIsIndicator(true);
            // In display mode the stored rating replaces the preset star count and the bar can no
            // longer be changed.
            ratingBar.setRating(rating.getRating());
            // Hide help text
            findViewById(R.id.appointment_rating_help).setVisibility(View.GONE);
            // Set comment text field
            commentTextView.setText("" + rating.getComment());
            commentTextView.setEnabled(false);
            // The input field is filled but hidden; the stored comment is shown through
            // commentText instead.
            commentTextView.setVisibility(View.GONE);
            // Hide private flag
            privateCheck.setVisibility(View.GONE);

            // TextUtils.isEmpty is true for both null and an empty string, so a row is shown only
            // when real text exists and the concatenations below never display the word null.
            comment = !TextUtils.isEmpty(rating.getComment());
            answer = !TextUtils.isEmpty(rating.getAnswer());

            if (comment) {
                commentText.setText("" + rating.getComment());
            }
            if (answer) {
                answerText.setText("" + rating.getAnswer());
            }
        }

        {
            // Add visibility flags for comment and answer fields
            int visibility = comment ? View.VISIBLE : View.GONE;

            // The spacer, label and text rows for the comment share one visibility, so they appear
            // or disappear together.
            findViewById(R.id.appointment_rating_comment_spacer).setVisibility(visibility);
            findViewById(R.id.appointment_rating_comment_label).setVisibility(visibility);
            commentText.setVisibility(visibility);
        }
        {
            int visibility = answer ? View.VISIBLE : View.GONE;

            // The answer rows follow the same pattern as the comment rows, driven by the answer
            // flag.
            findViewById(R.id.appointment_rating_answer_spacer).setVisibility(visibility);
            findViewById(R.id.appointment_rating_answer_label).setVisibility(visibility);
            answerText.setVisibility(visibility);
        }
    }

    /**
     * Called after every star or comment change and once at the end of onCreate; it leaves the
     * send button enabled and returns true, so a missing star rating is caught by the zero check
     * in the send handler instead.
     */
    private boolean validate() {
        String comment = commentTextView.getText() + "";
        float rating = ratingBar.getRating();

        button.setEnabled(true);

        return true;
    }
}
