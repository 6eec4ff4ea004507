/*
 * Runs one contacts export job on a background thread: run wraps runInternal, which reads contact
 * ids and display names in id order, opens the destination through openOutput, and writes one
 * vCard entry per contact built by composeEntry from that contact's data rows. Progress goes out
 * two ways, as ExportContactStatus events through post and as listener notifications. Each failure
 * branch in runInternal hands its reason to fail, which reports it on both. Whatever happens, run
 * ends by calling handleFinishExportNotification on the service, which drops the job and the
 * reserved destination path and may stop the service.
 */
package com.example.android.contactmanager.vcard;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;

import com.letv.cloud.commonlibs.backupUtils.BackupContactsUtils;
import com.letv.cloud.disk.R;
import com.squareup.otto.Bus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes every contact of the phone as a vCard 3.0 entry to the file of an {@link ExportRequest}.
 * After each contact it posts an {@link ExportContactStatus} on the bus; the one with
 * current == total comes after the file is closed and carries its path. When the export fails
 * it posts a status with the reason in its message and a
 * {@link BackupContactsUtils.ContactsInfo#CONTACTS_EXPORT_ERROR} info.
 */
public class ExportProcessor implements Runnable {
    private static final String LOG_TAG = "ExportProcessor";
    /**
     * Every line that composeEntry and appendTyped emit ends with this CR LF pair, the line ending
     * vCard uses.
     */
    private static final String CRLF = "\r\n";
    /** Progress notifications are updated every this many contacts. */
    private static final int NOTIFY_STEP = 20;

    /** What the export posts on the bus as it goes. */
    public static class ExportContactStatus {
        /** Contacts written so far. */
        public int current;
        /** Contacts to write. */
        public int total;
        /** The vCard file. */
        public String filePath;
        /** Why the export failed; null while all is well. */
        public String message;
    }

    private final VCardService service;
    private final ExportRequest request;
    /**
     * Identifies this export to the listener's notification and to the service when the job ends.
     */
    private final int jobId;
    /**
     * The listener and the bus may be null; each use checks for null first, so progress can go to
     * either channel, both or neither.
     */
    private final NotificationImportExportListener listener;
    private final Bus bus;

    public ExportProcessor(VCardService service, ExportRequest request, int jobId,
                           NotificationImportExportListener listener, Bus bus) {
        this.service = service;
        this.request = request;
        this.jobId = jobId;
        this.listener = listener;
        this.bus = bus;
    }

    @Override
    public void run() {
        // The path is read once and reused for status events, failure messages and releasing the
        // reservation; for a content uri it is only the uri's path part.
        String path = request.destUri.getPath();
        try {
            runInternal(path);
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "export failed", e);
            // A RuntimeException from the provider or from composeEntry is reported as a failure;
            // String.valueOf turns a null message into the text null instead of throwing.
            fail(path, service.getString(R.string.fail_reason_error_occurred_during_export, String.valueOf(e.getMessage())));
        } finally {
            // This sits in finally, so the service learns the job ended after success, reported
            // failure or an uncaught exception alike; without it the job would stay in runningJobs
            // and the service would not stop itself.
            service.handleFinishExportNotification(jobId, path);
        }
    }

    private void runInternal(String path) {
        ContentResolver resolver = service.getContentResolver();
        // Only _ID and DISPLAY_NAME are fetched, sorted by _ID, so the column indexes 0 and 1 used
        // below follow from this projection order.
        Cursor contacts = resolver.query(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, Contacts._ID);
        // A null cursor is handled like an empty contacts table.
        if (contacts == null) {
            fail(path, service.getString(R.string.fail_reason_no_exportable_contact));
            return;
        }
        Writer writer = null;
        int total = 0;
        try {
            total = contacts.getCount();
            // The count is checked before the output is opened, so no file is created or truncated
            // when there is nothing to export.
            if (total <= 0) {
                fail(path, service.getString(R.string.fail_reason_no_exportable_contact));
                return;
            }
            try {
                // Text is encoded as UTF-8 and buffered; the writer wraps the output stream, so
                // closing the writer closes the stream too.
                writer = new BufferedWriter(new OutputStreamWriter(openOutput(resolver), "UTF-8"));
            } catch (IOException e) {
                // Failing to open the destination is reported with its path, before any contact is
                // written.
                fail(path, service.getString(R.string.fail_reason_could_not_open_file, path));
                return;
            }
            int current = 0;
            while (contacts.moveToNext()) {
                long contactId = contacts.getLong(0);
                String displayName = contacts.getString(1);
                // composeEntry runs one extra Data query for each contact.
                writer.write(composeEntry(resolver, contactId, displayName));
                current++;
                // The event for the last contact is held back, because current == total is posted
                // only after the file is closed, so a subscriber can take it as complete. Example
                // with 45 contacts: events go out for 1 to 44, listener notifications at 20 and
                // 40, and 45 of 45 is posted at the end.
                if (current < total) {
                    post(current, total, path, null);
                    if (listener != null && current % NOTIFY_STEP == 0) {
                        listener.onExportProgress(jobId, current, total);
                    }
                }
            }
            // Closing here flushes the buffer, so write errors surface inside this try; setting
            // writer to null keeps the finally block from closing it again, and total is reset to
            // the entries actually written.
            writer.close();
            writer = null;
            total = current;
        } catch (IOException e) {
            Log.e(LOG_TAG, "write failed", e);
            fail(path, service.getString(R.string.fail_reason_error_occurred_during_export, String.valueOf(e.getMessage())));
            // Returning here keeps the success notification and the final event from following a
            // failure.
            return;
        } finally {
            // The cursor is closed on every exit; a writer still open here means an error already
            // happened, so a second close error is ignored.
            contacts.close();
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // already failed
                }
            }
        }
        // Reached only after the loop finished; if it wrote no entry, the export counts as having
        // nothing to export.
        if (total <= 0) {
            fail(path, service.getString(R.string.fail_reason_no_exportable_contact));
            return;
        }
        // The listener is told the file is finished before the final bus event, which carries
        // current == total and the path.
        if (listener != null) {
            listener.onExportFinished(jobId, path);
        }
        post(total, total, path, null);
    }

    /**
     * A file uri, or one with no scheme, is opened directly as a file, making missing parent
     * folders and truncating any existing file; every other scheme goes through the content
     * resolver. If the parent folder cannot be made, the FileOutputStream constructor throws
     * FileNotFoundException, which the caller reports as a file that could not be opened.
     */
    private OutputStream openOutput(ContentResolver resolver) throws IOException {
        Uri uri = request.destUri;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            File file = new File(uri.getPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return new FileOutputStream(file, false);
        }
        OutputStream out = resolver.openOutputStream(uri);
        // openOutputStream can return null; that becomes an IOException so the caller reports it
        // the same way as an unopenable file.
        if (out == null) {
            throw new IOException("no stream for " + uri);
        }
        return out;
    }

    /**
     * A new status object is built for every event, so a subscriber never sees one change later;
     * with no bus nothing is sent.
     */
    private void post(int current, int total, String path, String message) {
        if (bus == null) {
            return;
        }
        ExportContactStatus status = new ExportContactStatus();
        status.current = current;
        status.total = total;
        status.filePath = path;
        status.message = message;
        bus.post(status);
    }

    /**
     * Reports a failure on every channel: a log line, the listener's failed notification, a status
     * with current and total 0 plus the reason, and a ContactsInfo whose storeType marks an export
     * error.
     */
    private void fail(String path, String reason) {
        Log.w(LOG_TAG, "export to " + path + " failed: " + reason);
        if (listener != null) {
            listener.onExportFailed(jobId, reason);
        }
        post(0, 0, path, reason);
        if (bus != null) {
            BackupContactsUtils.ContactsInfo info = new BackupContactsUtils.ContactsInfo();
            info.storeType = BackupContactsUtils.ContactsInfo.CONTACTS_EXPORT_ERROR;
            bus.post(info);
        }
    }

    /** One BEGIN:VCARD ... END:VCARD entry with the data rows of the contact. */
    private String composeEntry(ContentResolver resolver, long contactId, String displayName) {
        // The header goes into sb and the properties into body, so N and FN, which depend on data
        // rows read later, can still come first in the entry.
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VCARD").append(CRLF);
        sb.append("VERSION:3.0").append(CRLF);
        // Records whether a StructuredName row was seen; only the first such row produces N and
        // can replace the display name.
        boolean hasName = false;
        // A null projection fetches every Data column; values are read by name through get and
        // getInt, which give null or 0 for a column that is not there.
        Cursor data = resolver.query(Data.CONTENT_URI, null, Data.CONTACT_ID + "=?",
                new String[]{String.valueOf(contactId)}, null);
        StringBuilder body = new StringBuilder();
        if (data != null) {
            try {
                while (data.moveToNext()) {
                    String mimeType = get(data, Data.MIMETYPE);
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        if (!hasName) {
                            hasName = true;
                            body.append("N:").append(escape(get(data, StructuredName.FAMILY_NAME))).append(';')
                                    .append(escape(get(data, StructuredName.GIVEN_NAME))).append(';')
                                    .append(escape(get(data, StructuredName.MIDDLE_NAME))).append(';')
                                    .append(escape(get(data, StructuredName.PREFIX))).append(';')
                                    .append(escape(get(data, StructuredName.SUFFIX))).append(CRLF);
                            String formatted = get(data, StructuredName.DISPLAY_NAME);
                            if (!TextUtils.isEmpty(formatted)) {
                                // The structured name's display name replaces the one from the
                                // Contacts row when it is not empty.
                                displayName = formatted;
                            }
                        }
                    } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        // appendTyped skips empty values, so a phone or email row with no number
                        // or address writes nothing.
                        appendTyped(body, "TEL", phoneType(getInt(data, Phone.TYPE)), get(data, Phone.NUMBER));
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        appendTyped(body, "EMAIL", emailType(getInt(data, Email.TYPE)), get(data, Email.ADDRESS));
                    } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        String company = get(data, Organization.COMPANY);
                        String department = get(data, Organization.DEPARTMENT);
                        // ORG holds the company, then ;department only when a department exists;
                        // company A with department B gives ORG:A;B.
                        if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(department)) {
                            body.append("ORG:").append(escape(company));
                            if (!TextUtils.isEmpty(department)) {
                                body.append(';').append(escape(department));
                            }
                            body.append(CRLF);
                        }
                        // TITLE comes from the same organization row and is written even when ORG
                        // was skipped.
                        appendTyped(body, "TITLE", null, get(data, Organization.TITLE));
                    } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        String street = get(data, StructuredPostal.STREET);
                        String city = get(data, StructuredPostal.CITY);
                        String region = get(data, StructuredPostal.REGION);
                        String postcode = get(data, StructuredPostal.POSTCODE);
                        String country = get(data, StructuredPostal.COUNTRY);
                        // When all structured parts are empty, the formatted address is used as
                        // the street, so a row with only a free-form address still yields an ADR
                        // line.
                        if (TextUtils.isEmpty(street) && TextUtils.isEmpty(city) && TextUtils.isEmpty(region)
                                && TextUtils.isEmpty(postcode) && TextUtils.isEmpty(country)) {
                            street = get(data, StructuredPostal.FORMATTED_ADDRESS);
                        }
                        if (!TextUtils.isEmpty(street) || !TextUtils.isEmpty(city) || !TextUtils.isEmpty(region)
                                || !TextUtils.isEmpty(postcode) || !TextUtils.isEmpty(country)) {
                            body.append("ADR");
                            String type = postalType(getInt(data, StructuredPostal.TYPE));
                            if (type != null) {
                                body.append(";TYPE=").append(type);
                            }
                            // ADR has seven parts; the first two, post office box and extended
                            // address, are left empty here.
                            body.append(":;;").append(escape(street)).append(';').append(escape(city)).append(';')
                                    .append(escape(region)).append(';').append(escape(postcode)).append(';')
                                    .append(escape(country)).append(CRLF);
                        }
                    } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        appendTyped(body, "NOTE", null, get(data, Note.NOTE));
                    } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        appendTyped(body, "NICKNAME", null, get(data, Nickname.NAME));
                    } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        appendTyped(body, "URL", null, get(data, Website.URL));
                    } else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)
                            && getInt(data, Event.TYPE) == Event.TYPE_BIRTHDAY) {
                        appendTyped(body, "BDAY", null, get(data, Event.START_DATE));
                    }
                }
            } finally {
                data.close();
            }
        }
        // A contact with no name at all still gets N and FN lines, which vCard 3.0 requires, with
        // empty values.
        if (displayName == null) {
            displayName = "";
        }
        if (!hasName) {
            // Without a structured name, the whole display name goes into the family-name part and
            // the other four parts stay empty.
            sb.append("N:").append(escape(displayName)).append(";;;;").append(CRLF);
        }
        sb.append("FN:").append(escape(displayName)).append(CRLF);
        sb.append(body);
        sb.append("END:VCARD").append(CRLF);
        return sb.toString();
    }

    /**
     * Writes one line, PROPERTY;TYPE=type:value, leaving out the TYPE parameter when type is null;
     * a null or empty value writes nothing. Example: TEL, CELL and 555 give TEL;TYPE=CELL:555.
     */
    private static void appendTyped(StringBuilder sb, String property, String type, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        sb.append(property);
        if (type != null) {
            sb.append(";TYPE=").append(type);
        }
        sb.append(':').append(escape(value)).append(CRLF);
    }

    /**
     * Maps Android phone kinds to vCard TEL types; the main number becomes PREF, and any kind not
     * listed, custom included, becomes VOICE.
     */
    private static String phoneType(int type) {
        switch (type) {
            case Phone.TYPE_MOBILE:
                return "CELL";
            case Phone.TYPE_HOME:
                return "HOME";
            case Phone.TYPE_WORK:
                return "WORK";
            case Phone.TYPE_FAX_HOME:
                return "HOME,FAX";
            case Phone.TYPE_FAX_WORK:
                return "WORK,FAX";
            case Phone.TYPE_PAGER:
                return "PAGER";
            case Phone.TYPE_MAIN:
                return "PREF";
            default:
                return "VOICE";
        }
    }

    /**
     * Any email kind not listed falls back to INTERNET.
     */
    private static String emailType(int type) {
        switch (type) {
            case Email.TYPE_HOME:
                return "HOME";
            case Email.TYPE_WORK:
                return "WORK";
            case Email.TYPE_MOBILE:
                return "CELL";
            default:
                return "INTERNET";
        }
    }

    /**
     * Returns null for kinds other than home and work, so such ADR lines carry no TYPE parameter.
     */
    private static String postalType(int type) {
        switch (type) {
            case StructuredPostal.TYPE_HOME:
                return "HOME";
            case StructuredPostal.TYPE_WORK:
                return "WORK";
            default:
                return null;
        }
    }

    /** Escapes a vCard 3.0 text value. */
    private static String escape(String value) {
        // Null becomes empty, so callers can pass missing columns straight in.
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        // Each input character is handled once, so the backslashes added here are never escaped a
        // second time.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case ';':
                    sb.append("\\;");
                    break;
                case ',':
                    sb.append("\\,");
                    break;
                // A CR LF pair, a lone CR and a lone LF each become the two characters backslash
                // and n; a, CR, LF, b gives a\nb with a literal backslash.
                case '\r':
                    if (i + 1 < value.length() && value.charAt(i + 1) == '\n') {
                        i++;
                    }
                    sb.append("\\n");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns null when the cursor has no such column or its value is SQL NULL, so callers treat
     * both as empty.
     */
    private static String get(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Returns 0 for an absent or NULL column; 0 matches none of the type cases used in this class,
     * so such rows fall to each switch's default and never count as a birthday.
     */
    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }
}
