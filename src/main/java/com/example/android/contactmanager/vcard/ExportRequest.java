package com.example.android.contactmanager.vcard;

import android.net.Uri;

/**
 * A request to export the phone's contacts as vCard to a destination.
 */
public class ExportRequest {
    /** Where the vCard file is written (a file:// or content:// uri). */
    public final Uri destUri;

    public ExportRequest(Uri destUri) {
        // Not checked for null; the processor calls getPath on it first.
        this.destUri = destUri;
    }
}
