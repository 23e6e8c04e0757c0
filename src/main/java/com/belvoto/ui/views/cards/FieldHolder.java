/*
 * Inflates pk_field_holder into this layout and looks up the card number, expiry and CVC fields.
 * One TextWatcher is attached to all three fields. After every edit it checks the whole form and
 * calls the outer listener only on a change from invalid to valid, which it tracks with wasValid.
 * All getters read the fields with every non-digit removed, so spaces and the slash in the expiry
 * are ignored.
 */
package com.belvoto.ui.views.cards;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvoto.R;

import java.util.Calendar;

/**
 * Card entry form: card number, expiry (MM/YY) and CVC. The number must pass the Luhn check and
 * the expiry must not have passed. The outer listener hears once each time the form turns valid.
 */
public class FieldHolder extends LinearLayout {

    /**
     * Called only on a change from invalid to valid, not on every valid edit.
     */
    public interface CardCompleteListener {
        void onCardEntered();
    }

    /**
     * Holds the card number field.
     */
    public static class CardNumHolder extends FrameLayout {
        public CardNumHolder(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The field is looked up by ID on every call, so it must be a descendant of this holder.
         */
        public EditText getCardField() {
            return findViewById(R.id.pk_card_number);
        }
    }

    private CardNumHolder cardNumHolder;
    private EditText expiryEditText;
    private EditText cvvEditText;
    private CardCompleteListener outerListener;
    /**
     * Starts false, so the first time the form is valid the listener is called. It tracks validity
     * even while no listener is set, so a listener set after the form became valid hears nothing
     * until the form turns invalid and then valid again.
     */
    private boolean wasValid;

    public FieldHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this makes the inflated views children of this layout, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.pk_field_holder, this, true);
        cardNumHolder = findViewById(R.id.pk_card_num_holder);
        expiryEditText = findViewById(R.id.pk_card_expiry);
        cvvEditText = findViewById(R.id.pk_card_cvv);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validity is rechecked across all three fields after every change to any one of
                // them.
                boolean valid = isFieldsValid();
                if (valid && !wasValid && outerListener != null) {
                    outerListener.onCardEntered();
                }
                wasValid = valid;
            }
        };
        // The same watcher instance on all three fields lets them share the one wasValid flag.
        cardNumHolder.getCardField().addTextChangedListener(watcher);
        expiryEditText.addTextChangedListener(watcher);
        cvvEditText.addTextChangedListener(watcher);
    }

    public CardNumHolder getCardNumHolder() {
        return cardNumHolder;
    }

    public EditText getCvvEditText() {
        return cvvEditText;
    }

    public void setOuterListener(CardCompleteListener listener) {
        outerListener = listener;
    }

    public void requestCreditCardFocus() {
        cardNumHolder.getCardField().requestFocus();
    }

    public String getCardNumber() {
        return digits(cardNumHolder.getCardField());
    }

    public String getCvv() {
        return digits(cvvEditText);
    }

    /**
     * Two digits, for example "07"; null until four expiry digits are entered.
     */
    public String getExprMonth() {
        String expiry = digits(expiryEditText);
        // Digits only, so "07/27" gives "0727" and the month "07"; three or five digits give null.
        return expiry.length() == 4 ? expiry.substring(0, 2) : null;
    }

    /**
     * Four digits, for example "2027"; null until four expiry digits are entered.
     */
    public String getExprYear() {
        String expiry = digits(expiryEditText);
        // The century is fixed, so "0727" gives "2027" and every year falls between 2000 and 2099.
        return expiry.length() == 4 ? "20" + expiry.substring(2) : null;
    }

    public boolean isFieldsValid() {
        // The CVC must be three or four digits after non-digits are removed.
        return isNumberValid(getCardNumber()) && isExpiryValid() && getCvv().matches("\\d{3,4}");
    }

    private boolean isExpiryValid() {
        if (getExprMonth() == null) return false;
        // Parsing cannot fail here, because getExprMonth returned non-null and so four digits are
        // present.
        int month = Integer.parseInt(getExprMonth());
        int year = Integer.parseInt(getExprYear());
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added. The current month still counts as valid, so
        // a card expiring this month passes.
        return month >= 1 && month <= 12
                && (year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1));
    }

    private static boolean isNumberValid(String number) {
        // Numbers shorter than 13 or longer than 19 digits fail before the checksum is computed.
        if (number.length() < 13 || number.length() > 19) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            // Digits are taken from the right; i is the distance from the last digit.
            int digit = number.charAt(number.length() - 1 - i) - '0';
            // Every second digit from the right is doubled, and 9 is taken off results above 9, so
            // 7 becomes 14 and then 5.
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        // The number passes the Luhn check when the sum is a multiple of 10, so thirteen zeros
        // pass as well.
        return sum % 10 == 0;
    }

    private static String digits(EditText field) {
        return field.getText().toString().replaceAll("\\D", "");
    }
}
