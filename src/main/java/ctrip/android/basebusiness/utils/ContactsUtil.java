/*
 * Reads ids, names, phone numbers and e-mails from the Contacts provider through the
 * ContentResolver. Every query closes its cursor in a finally block and swallows runtime errors,
 * returning a default instead: zero ids, an empty string or an empty list. The returned values
 * themselves are never null.
 */
package ctrip.android.basebusiness.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/** Reads the contact the user picked in the system contact picker. */
public class ContactsUtil {

    public static class Email {
        /**
         * Empty and 0 until filled from a cursor row.
         */
        public String DATA = "";
        public int TYPE;
    }

    /** {contact id, contact id} of the picked contact (a data or contact Uri); {0, 0} when unknown. */
    public static long[] getCurrentContacterIdV2(Context context, Uri contactData) {
        long[] ids = new long[]{0, 0};
        if (context == null || contactData == null) {
            return ids;
        }
        // A Uri from the data table is queried for the owning contact's id; any other Uri is taken
        // as a contact Uri and queried for its own _ID.
        String column = contactData.toString().contains("/data") ? ContactsContract.Data.CONTACT_ID : ContactsContract.Contacts._ID;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contactData, new String[]{column}, null, null, null);
            // Only the first row counts; with no row both entries stay 0.
            if (cursor != null && cursor.moveToFirst()) {
                ids[0] = cursor.getLong(0);
                ids[1] = ids[0];
            }
        } catch (RuntimeException ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    public static String getContactsNameV2(Context context, String contactId) {
        return queryFirst(context, ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts._ID + "=?", contactId);
    }

    /** The contact's first phone number, without spaces and dashes. */
    public static String getContactPhoneNumberV2(Context context, String contactId) {
        String number = queryFirst(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", contactId);
        // queryFirst returns an empty string rather than null, so replace needs no check; "12
        // 34-56" becomes "123456".
        return number.replace(" ", "").replace("-", "");
    }

    /**
     * Every e-mail row of the contact, in the provider's default order; the list is empty on
     * failure.
     */
    public static List<Email> getContacterEmails(Context context, long contactId) {
        List<Email> emails = new ArrayList<>();
        if (context == null) {
            return emails;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE},
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
            while (cursor != null && cursor.moveToNext()) {
                Email email = new Email();
                email.DATA = cursor.getString(0);
                email.TYPE = cursor.getInt(1);
                emails.add(email);
            }
        } catch (RuntimeException ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return emails;
    }

    private static String queryFirst(Context context, Uri uri, String column, String selection, String arg) {
        if (context == null || arg == null) {
            return "";
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, new String[]{arg}, null);
            // Only the first row is read, and a null value there is treated like no row.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
}
