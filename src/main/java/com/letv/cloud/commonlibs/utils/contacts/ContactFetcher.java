/*
 * Queries the phone-number rows of the contacts provider and merges rows of the same contact id
 * into one Contact. Each contact holds its distinct numbers with spaces and dashes removed. Its
 * index letter comes from the sort key column, or from the name when that column is missing or
 * empty. The list is sorted with "#" contacts last, then by letter and name. An exception while
 * reading is printed and leaves the returned list empty.
 */
package com.letv.cloud.commonlibs.utils.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.icu.text.Transliterator;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the contacts of the phone that have phone numbers, sorted by their index letter
 * ("A" to "Z", then "#") and name.
 */
public class ContactFetcher {

    /** The (pinyin) sort key column of the contacts provider. */
    private static final String SORT_KEY = "sort_key";

    private final Context context;

    public ContactFetcher(Context context) {
        this.context = context;
    }

    public ArrayList<Contact> fetchAllMobile() {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // A null projection returns every column, so the sort key column can be read when the
            // provider has it.
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            if (cursor == null) {
                return contacts;
            }
            int idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            // getColumnIndex gives -1 for a missing column, so each read below checks for >= 0.
            int sortKeyIndex = cursor.getColumnIndex(SORT_KEY);
            // Contacts keep the order their first row was seen until the sort below.
            Map<String, Contact> byId = new LinkedHashMap<String, Contact>();
            while (cursor.moveToNext()) {
                String number = numberIndex >= 0 ? cursor.getString(numberIndex) : null;
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                // For example, "138 0013-8000" becomes "13800138000", so one number written two
                // ways is stored once.
                number = number.replace(" ", "").replace("-", "");
                String name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                if (TextUtils.isEmpty(name)) {
                    name = number;
                }
                // Without an id column, rows are grouped by name, so two contacts with the same
                // name become one.
                String id = idIndex >= 0 ? cursor.getString(idIndex) : name;
                Contact contact = byId.get(id);
                if (contact == null) {
                    String sortKey = sortKeyIndex >= 0 ? cursor.getString(sortKeyIndex) : null;
                    // Only the first row of a contact sets its name and letter; later rows only
                    // add numbers.
                    contact = new Contact(name, getFirstChar(TextUtils.isEmpty(sortKey) ? name : sortKey));
                    byId.put(id, contact);
                }
                if (!containsNumber(contact, number)) {
                    contact.numbers.add(new ContactPhone(number));
                }
            }
            contacts.addAll(byId.values());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact lhs, Contact rhs) {
                // A plain string compare would put "#" before "A", so contacts under "#" are moved
                // to the end first.
                boolean lOther = "#".equals(lhs.firstChar);
                boolean rOther = "#".equals(rhs.firstChar);
                if (lOther != rOther) {
                    return lOther ? 1 : -1;
                }
                int c = lhs.firstChar.compareTo(rhs.firstChar);
                return c != 0 ? c : lhs.name.compareTo(rhs.name);
            }
        });
        return contacts;
    }

    private static boolean containsNumber(Contact contact, String number) {
        for (ContactPhone phone : contact.numbers) {
            if (number.equals(phone.number)) {
                return true;
            }
        }
        return false;
    }

    /** "A" to "Z" after the first letter of the key (Chinese characters by their pinyin), else "#". */
    private static String getFirstChar(String key) {
        String s = key.trim();
        if (s.length() == 0) {
            return "#";
        }
        char c = s.charAt(0);
        // Only characters from 0x4e00 to 0x9fa5 are transliterated, and only on API 29 and up,
        // where android.icu.text.Transliterator exists. On older systems the character stays as it
        // is, fails the A-Z test and lands under "#".
        if (c >= 0x4e00 && c <= 0x9fa5 && Build.VERSION.SDK_INT >= 29) {
            try {
                String latin = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(String.valueOf(c));
                if (!TextUtils.isEmpty(latin)) {
                    c = latin.charAt(0);
                }
            } catch (Exception e) {
                // no transliteration on this system: stays under "#"
            }
        }
        // Lowercase letters count too: a key starting with "li" gives "L". Digits and symbols give
        // "#".
        c = Character.toUpperCase(c);
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        return "#";
    }
}
