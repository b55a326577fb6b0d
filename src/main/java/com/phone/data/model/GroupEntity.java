package com.phone.data.model;

/**
 * A contact group (ContactsContract.Groups row).
 */
public class GroupEntity {
    public long id;
    public String name;
}
