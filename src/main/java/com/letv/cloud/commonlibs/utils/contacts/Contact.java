package com.letv.cloud.commonlibs.utils.contacts;

import java.util.ArrayList;

/**
 * A contact on the phone with its phone numbers.
 */
public class Contact {
    /** Display name. */
    public String name;
    /** Index letter of the name: "A" to "Z" from its (pinyin) sort key, "#" for anything else. */
    public String firstChar;
    /**
     * ContactFetcher adds each number once, with spaces and dashes removed.
     */
    public ArrayList<ContactPhone> numbers = new ArrayList<ContactPhone>();

    public Contact(String name, String firstChar) {
        this.name = name;
        this.firstChar = firstChar;
    }
}
