package com.letv.cloud.commonlibs.utils.contacts;

/**
 * A phone number of a contact on the phone.
 */
public class ContactPhone {
    /**
     * Numbers made by ContactFetcher hold no spaces or dashes.
     */
    public String number;

    public ContactPhone(String number) {
        this.number = number;
    }
}
