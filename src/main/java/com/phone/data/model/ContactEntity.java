package com.phone.data.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A raw contact with its data rows. id is the raw contact id, contactId the aggregate contact id.
 * Each data part keeps its row's mimeType; flag is "1" for a part read from a client request.
 */
public class ContactEntity {
    public String id;
    public String contactId;
    public String accountName;
    public String displayName;
    public StructuredName name;
    public Nickname nickname;
    public Photo photo;
    /** group memberships: type holds the group row id */
    public List<DataRow> groups = new ArrayList<>();
    /** notes: label holds the note text */
    public List<DataRow> notes = new ArrayList<>();
    public List<Phone> phones = new ArrayList<>();
    public List<Email> emails = new ArrayList<>();
    public List<Im> ims = new ArrayList<>();
    public List<PostalAddress> addresses = new ArrayList<>();
    public List<Organization> organizations = new ArrayList<>();

    public static class StructuredName {
        public String mimeType;
        public String givenName;
        public String middleName;
        public String familyName;
        public String flag;

        public boolean isEmpty() {
            return TextUtils.isEmpty(givenName) && TextUtils.isEmpty(middleName) && TextUtils.isEmpty(familyName);
        }
    }

    public static class Nickname {
        public String mimeType;
        public String name;
        public String flag;
    }

    public static class Photo {
        public String mimeType;
        public byte[] data;
        public String flag;
    }

    public static class DataRow {
        public String mimeType;
        public int type;
        public String label;
        public String flag;
    }

    public static class Phone extends DataRow {
        public String number;
    }

    public static class Email extends DataRow {
        public String address;
    }

    public static class Im extends DataRow {
        public String data;
    }

    public static class PostalAddress extends DataRow {
        public String street;
        public String poBox;
        public String neighborhood;
        public String city;
        public String region;
        public String postcode;
        public String country;
    }

    /** label holds the department */
    public static class Organization extends DataRow {
        public String company;
        public String title;
    }
}
