/*
 * Turns contacts-provider data into Contact objects, either by phone number lookup or from a
 * picked URI that names a whole contact or a single phone data row. getContactFromUri reads the
 * contact row, hands the cursor to setContactPhoneNumberEntry, and finishes in a callback, because
 * for a contact with several numbers the choice comes later from a dialog. A static UriMatcher
 * decides which branch runs, and getPhoneNumbersFromLookupURI supplies the phone rows in the
 * whole-contact case.
 */
package com.belvoto.utils

import android.app.AlertDialog
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.UriMatcher
import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.provider.BaseColumns
import android.provider.ContactsContract
import com.belvoto.R
import com.belvoto.data.model.Contact
import com.belvoto.evol.diggecard.PhoneNumberEntry
import java.net.URI
import java.util.ArrayList
import java.util.HashSet

class ContactUtils(internal var mContentResolver: ContentResolver, internal var mResources:
Resources) {

    /**
     * Returns the contact URI for the first contact whose number matches phoneNumber, or null when
     * nothing matches or the query yields no cursor. The finally block closes the cursor on every
     * path.
     */
    fun getContactUri(phoneNumber: String): Uri? {
        val uri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI
        // Encoding keeps characters such as '+' or '#' in the number from being read as URI
        // syntax.
        val contactUri = Uri.withAppendedPath(uri, Uri.encode(phoneNumber))
        var c: Cursor? = null
        try {
            c = mContentResolver.query(
                    contactUri,
                    arrayOf(ContactsContract.PhoneLookup._ID),
                    null,
                    null,
                    null)
            var contactUriFromC: Uri? = null
            if (c != null && c.moveToFirst()) {
                val personId = c.getLong(c.getColumnIndex(ContactsContract.PhoneLookup._ID))
                contactUriFromC = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                        personId)
            }
            return contactUriFromC
        } finally {
            c?.close()
        }
    }

    /**
     * Load details about the selected contact and pass them to [onResult].
     *
     * @param uri
     * the URI of the selected contact
     * @param context
     * context this method is called from
     */
    fun getContactFromUri(uri: Uri, context: Context, onResult: (Contact) -> Unit) {

        var c: Cursor? = null

        // This is a var because the completion callback replaces it with the contact it receives.
        var contact = Contact()

        try {
            c = mContentResolver.query(uri, null, null, null, null)
            // onResult is called only through the callback below. A null or empty cursor, a URI
            // matching neither pattern, a contact with no numbers, a dismissed dialog or an
            // exception means it is never called.
            contact.uri = URI(uri.toString())
            if (c != null) {
                if (c.moveToFirst()) {
                    val contactId = c.getLong(c.getColumnIndex(BaseColumns._ID))

                    // Read these now: with several numbers the choice completes after this
                    // method returns, when the cursor is already closed. A missing column makes
                    // getColumnIndex return -1, getString then throws, and the earlier name is kept.
                    var displayName: String? = null
                    var hasDisplayName = false
                    try {
                        displayName = c.getString(c.getColumnIndex(ContactsContract
                                .Contacts.DISPLAY_NAME))
                        hasDisplayName = true
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    val photoId: String? = try {
                        c.getString(c.getColumnIndex(ContactsContract
                                .CommonDataKinds.Phone.PHOTO_ID))
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        null
                    }

                    try {
                        // set the phone number and the display name based on if the user
                        // selected by clicking on the name or the phone number
                        setContactPhoneNumberEntry(uri, c, contactId, contact, context) {
                            contact = it
                            // Overrides the name taken from the phone entry.
                            if (hasDisplayName) {
                                contact.displayName = displayName
                            }

                            if (photoId != null) {
                                val contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Data
                                        .CONTENT_URI,
                                                                     photoId.toLong())
                                // The photo URI points at the Data row with that id.
                                contact.photoUri = URI(contactPhotoUri.toString())
                            }
                            onResult(contact)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        } finally {
            if (c != null) {
                c.close()
            }

        }
    }

    /**
     * Set the phone number field of the contact depending on whether the uri
     * corresponds to a phone URI or a person URI, then pass it to [onCompletion].
     *
     * @param c
     * the cursor from the data query
     */
    fun setContactPhoneNumberEntry(uri: Uri?, c: Cursor, contactId: Long, contact: Contact,
                                   context: Context, onCompletion: (Contact) -> Unit) {

        // Any URI outside the patterns in the companion object gives NO_MATCH, and then
        // onCompletion is never called.
        val match = sURIMatcher.match(uri)
        if (match == CONTACT_FROM_PHONE_ACTION_PICK) {
            val numberAndTypes = getPhoneNumbersFromLookupURI(contactId)
            // A contact with no phone rows ends here with no callback.
            if (!numberAndTypes.isEmpty()) {
                // with several numbers the user picks one from a dialog
                if (numberAndTypes.size > 1) {
                    // entries keeps the list order, so the dialog's which index maps straight back
                    // into numberAndTypes.
                    val entries = arrayOfNulls<CharSequence>(numberAndTypes.size)
                    var i = 0
                    for (entry in numberAndTypes) {
                        // For example, type Mobile and number 12345 show as "Mobile: 12345".
                        entries[i++] = entry.type + ": " + entry.number
                    }
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle(R.string.select_contact_phone_number_and_type)
                    builder.setItems(entries, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            val entry = numberAndTypes[which]
                            // entry.id is the phone row's _ID from the Phone table, not the
                            // contact id.
                            contact.contactId = entry.id
                            contact.phoneNumber = entry.number
                            contact.displayName = entry.name
                            onCompletion(contact)
                        }
                    })
                    builder.create().show()
                } else {
                    val entry = numberAndTypes[0]
                    contact.contactId = entry.id
                    contact.phoneNumber = entry.number
                    contact.displayName = entry.name
                    onCompletion(contact)
                }
            }
        } else if (match == CONTACT_FROM_CUSTOM_PICKER) {
            // For data URIs the passed cursor is already the chosen phone row, so its own _ID and
            // number are used.
            contact.contactId = c.getInt(c.getColumnIndex(BaseColumns._ID))
            contact.phoneNumber = getPhoneNumberFromId(c)
            onCompletion(contact)
        }
    }

    /**
     * Throws if the cursor lacks the NUMBER column, since getColumnIndex then returns -1.
     */
    fun getPhoneNumberFromId(c: Cursor): String {
        return c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
    }

    /**
     * Get a List of phone numbers of a contact
     *
     * @param contactId
     * the id of the contact to load the numbers & types from
     */
    fun getPhoneNumbersFromLookupURI(contactId: Long): List<PhoneNumberEntry> {
        // HashSet drops entries only where PhoneNumberEntry's equals and hashCode say they match,
        // and it keeps no order, so the list order need not follow the cursor.
        val numbersAndTypes: HashSet<PhoneNumberEntry> = HashSet()

        mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null,
                null
        ).use {
            // A null cursor gives an empty list.
            if (it == null) return ArrayList(numbersAndTypes)
            while (it.moveToNext()) {
                val tmpEntry = PhoneNumberEntry()
                val numberTypeInt = it.getInt(it.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.TYPE))
                tmpEntry.id = it.getInt(it.getColumnIndex(BaseColumns._ID))
                tmpEntry.name = it.getString(it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                tmpEntry.number = it.getString(it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                // getTypeLabel gives the localized name for the type code, using the row's LABEL
                // text for custom types.
                tmpEntry.type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(mResources, numberTypeInt, it.getString(it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL))).toString()
                numbersAndTypes.add(tmpEntry)
            }
        }
        // Copied into a list so callers can index entries by dialog position.
        return ArrayList(numbersAndTypes)
    }

    companion object {
        private val CONTACTS_AUTHORITY = "com.android.contacts"
        private val CONTACT_FROM_PHONE_ACTION_PICK = 1
        private val CONTACT_FROM_CUSTOM_PICKER = 2

        /**
         * Shared by all instances and filled once in init. '#' matches a numeric segment and '*'
         * matches any segment.
         */
        private val sURIMatcher = UriMatcher(UriMatcher.NO_MATCH)



        init {
            // Lookup, plain and other contact-level URIs all lead to loading every phone number of
            // the contact.
            sURIMatcher.addURI(CONTACTS_AUTHORITY, "contacts/lookup/*/#",
                    CONTACT_FROM_PHONE_ACTION_PICK)
            sURIMatcher.addURI(CONTACTS_AUTHORITY, "contacts/#", CONTACT_FROM_PHONE_ACTION_PICK)
            sURIMatcher.addURI(CONTACTS_AUTHORITY, "contacts/*/#",
                    CONTACT_FROM_PHONE_ACTION_PICK)

            // Data-row URIs name one phone entry directly.
            sURIMatcher.addURI(CONTACTS_AUTHORITY, "data/#", CONTACT_FROM_CUSTOM_PICKER)
            sURIMatcher.addURI(CONTACTS_AUTHORITY, "data/phones/#", CONTACT_FROM_CUSTOM_PICKER)
        }
    }

}
