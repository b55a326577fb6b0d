/*
 * Converts contacts and groups between DAO entities and the JSON fields used by the phone side, in
 * both directions. On the way out, loadContactsPage turns a page number into an offset for
 * loadContacts. loadContacts queries ContactDao, fills in missing names and phones across rows
 * that share a contactId through mergeContacts, then serializes through contactsToJson,
 * contactToJson and the put and …ToJson helpers. On the way in, jsonToContact builds a
 * ContactEntity from one JSON object through the jsonTo… helpers, which give each data row a
 * Android contacts MIME type and flag "1". List entries marked Operator 3 are skipped.
 * getGroupsJson serializes every group returned by GroupDao.
 */
package com.pelnemex.assistant.iJetty.contact;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelnemex.common.StringUtils;
import com.pelnemex.common.bitmap.BitmapUtils;
import com.pelnemex.common.log.Logger;
import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.iJetty.label.LabelTypeConverter;
import com.phone.data.db.dao.ContactDao;
import com.phone.data.db.dao.GroupDao;
import com.phone.data.model.ContactEntity;
import com.phone.data.model.GroupEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactJson {

    /**
     * 获取 json 格式化的组信息。
     */
    public static String getGroupsJson() throws JSONException {
        GroupDao contactsHelper = new GroupDao(AppContext.getContext());
        List<GroupEntity> list = contactsHelper.queryGroups(null);
        JSONArray groupsArray = new JSONArray();
        if (list != null) {
            for (GroupEntity group : list) {
                // Each group becomes an object holding only ID and GroupName.
                groupsArray.put(groupToJson(group));
            }
        }
        return groupsArray.toString();
    }

    public static JSONObject groupToJson(GroupEntity group) throws JSONException {

        // Returns null only when the group itself is null.
        JSONObject groupJson = null;
        if (group != null) {
            groupJson = new JSONObject();
            groupJson.put("ID", group.id);
            groupJson.put("GroupName", group.name);
        }
        return groupJson;
    }

    /**
     * get contacts json string by page
     *
     * @param pageNum
     */
    public static String loadContactsPage(int pageNum) throws JSONException {
        // Pages hold 500 contacts, so page 1 starts at offset 500.
        return loadContacts(500 * pageNum, 500);
    }

    /**
     * get contacts json string from position start, at most limit
     */
    public static String loadContacts(int start, int limit) throws JSONException {
        ContactDao dao = new ContactDao(AppContext.getContext());
        List<ContactEntity> list = dao.query(start, limit, null);
        if (list == null) {
            Logger.debug("GetContact: no data");
        } else {
            Logger.debug("GetContact:" + list.size());
        }

        //normalize the contact data from  android system.
        mergeContacts(list);

        JSONArray contactArray = contactsToJson(list);

        Logger.debug("contactArray:" + contactArray.length());
        return contactArray.toString();
    }

    /**
     * Android 系统可能会有多个相同的联系人。
     * 为了更友好地显示联系人信息，有必要作下简单的规范合并。
     *
     * @param srcList
     */
    public static List<ContactEntity> mergeContacts(List<ContactEntity> srcList) {
        // Returns null for a null or empty list. Otherwise it returns the same list object, with
        // entries possibly modified.
        if (srcList == null || srcList.size() == 0) {
            return null;
        }

        //按联系人 ID 分组
        Map<String, List<ContactEntity>> map = new HashMap<>();
        String name;
        List<ContactEntity> listOne;
        for (ContactEntity ce : srcList) {


            // Only rows with at least one group or phone are grouped by contactId; other rows are
            // left untouched. groups and phones are read without null checks, so both must be
            // non-null lists.
            if (ce.groups.size() > 0 || ce.phones.size() > 0) {
                name = ce.contactId;
                listOne = map.get(name);
                if (listOne == null) {
                    listOne = new ArrayList<>();
                    map.put(name, listOne);
                }

                listOne.add(ce);
            }

        }


        for (String n : map.keySet()) {
            listOne = map.get(n);
            // Unification runs only where two or more rows share one contactId.
            if (listOne != null && listOne.size() > 1) {

                unifyContactInfo(listOne);
            }
        }
        return srcList;
    }

    /**
     * 统一相同联系人的信息。（姓名、电话）
     *
     * @param list
     */
    private static void unifyContactInfo(List<ContactEntity> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        // Each row is scored with +2 for a non-empty name and +4 for any phone, so a phone
        // outweighs a name. The best row is the one with the highest score, and the strict > keeps
        // the earlier row on a tie. For example, rows scoring 2, 4 and 6 pick the third row, and
        // two rows of 4 pick the first.
        int curGrade = 0;
        int n;

        ContactEntity curContact = null;//名字以及电话相对完善的记录
        for (ContactEntity ce : list) {
            n = 0;

            if (ce.name != null && !ce.name.isEmpty()) {
                n += 2;
            }
            if (ce.phones.size() > 0) {
                n += 4;
            }

            if (curContact == null || n > curGrade) {
                curContact = ce;
                curGrade = n;
            }
        }

        // Data is only filled in, never overwritten. A row without a name takes the best row's
        // name, and a row with no phones gets the best row's phone objects, added by reference. If
        // the best row has phones but no name (score 4), no names are spread.
        for (ContactEntity ce : list) {

            if (curContact.name != null && !curContact.name.isEmpty()
                    && (ce.name == null || ce.name.isEmpty())) {
                ce.name = curContact.name;
            }
            if (curContact.phones.size() > 0
                    && ce.phones.size() == 0) {
                ce.phones.addAll(curContact.phones);
            }

        }

        return;
    }

    /**
     * 将联系人列表转成 JSONArray
     *
     * @param contactList
     * @throws org.json.JSONException
     */
    public static JSONArray contactsToJson(List<ContactEntity> contactList) throws JSONException {
        // Null contacts and contacts without an id are dropped from the array.
        JSONArray contactArray = new JSONArray();
        JSONObject contactJSONObject;
        if (contactList != null) {
            for (ContactEntity contact : contactList) {
                contactJSONObject = contactToJson(contact);
                if (contactJSONObject != null) {
                    contactArray.put(contactJSONObject);
                }
            }

        }
        return contactArray;
    }

    /**
     * [{"ID":id}, ...] for the given contact ids (the reply to a delete).
     */
    public static JSONArray idsToJson(List<String> ids) throws JSONException {
        JSONArray array = new JSONArray();
        // The list must not be null. Each id becomes an object {"ID": id} in list order.
        for (String id : ids) {
            array.put(new JSONObject().put("ID", id));
        }
        return array;
    }

    /**
     * 将一个联系人转成 JSONObject
     */
    public static JSONObject contactToJson(ContactEntity contact) throws JSONException {
        JSONObject contactJSONObject = null;
        // A null or empty id yields null instead of an object, so the contact is skipped.
        if (contact != null && !TextUtils.isEmpty(contact.id)) {
            contactJSONObject = new JSONObject();

            contactJSONObject.put("ID", contact.id);
            contactJSONObject.put("ContactId", contact.contactId);
            // These key names, including "AcountName", must match the ones read back in
            // jsonToContact, or round trips lose the field.
            contactJSONObject.put("AcountName", contact.accountName);

            putName(contactJSONObject, contact);
            putNickname(contactJSONObject, contact.nickname);

            putPhoto(contactJSONObject, contact.photo);

            // Every array field is always written, as an empty array when there is no data, so
            // readers can expect the keys.
            contactJSONObject.put("Group", groupsToJson(contact.groups));

            contactJSONObject.put("Phone", phonesToJson(contact.phones));

            contactJSONObject.put("Email", emailsToJson(contact.emails));

            contactJSONObject.put("IM", imToJson(contact.ims));

            contactJSONObject.put("Address", addressesToJson(contact.addresses));

            putOrganization(contactJSONObject, contact.organizations);
            // Only the first note's label is sent, and any further notes are dropped. No notes
            // gives an empty string.
            if (contact.notes != null && contact.notes.size() >= 1) {
                contactJSONObject.put("Note", StringUtils.nullToEmpty(
                        contact.notes.get(0).label));
            } else {
                contactJSONObject.put("Note", "");
            }
        }

        return contactJSONObject;

    }

    private static void putName(JSONObject contactJSONObject, ContactEntity contact) throws JSONException {
        // FirstName falls back to displayName when there is no structured name or it is empty.
        // Middle and LastName come only from the structured name.
        ContactEntity.StructuredName n = contact.name;
        if (n == null) {
            contactJSONObject.put("FirstName", StringUtils.nullToEmpty(contact.displayName));
            contactJSONObject.put("Middle", "");
            contactJSONObject.put("LastName", "");
            return;
        }

        if (n.isEmpty()) {
            contactJSONObject.put("FirstName", StringUtils.nullToEmpty(contact.displayName));
        } else {
            contactJSONObject.put("FirstName", StringUtils.nullToEmpty(n.givenName));
        }

        contactJSONObject.put("Middle", StringUtils.nullToEmpty(n.middleName));
        contactJSONObject.put("LastName", StringUtils.nullToEmpty(n.familyName));
    }

    private static void putNickname(JSONObject contactJSONObject, ContactEntity.Nickname n) throws JSONException {
        if (n == null) {
            // NickerName is always written, as an empty string when there is no nickname.
            contactJSONObject.put("NickerName", "");
        } else {
            contactJSONObject.put("NickerName", StringUtils.nullToEmpty(n.name));
        }
    }

    private static void putPhoto(JSONObject contactJSONObject, ContactEntity.Photo p) throws JSONException {

        if (p == null) {
            contactJSONObject.put("Head", "");
        } else {
            // The photo bytes are Base64-encoded and then passed through formatBase64. jsonToPhoto
            // undoes this with parseBase64 before decoding. A missing or zero-length photo gives
            // an empty Head.
            if (p.data != null && p.data.length != 0) {
                contactJSONObject.put("Head",
                        BitmapUtils.formatBase64(BitmapUtils.encodeBase64(p.data)));
            } else {
                contactJSONObject.put("Head", "");
            }
        }
    }

    private static JSONArray groupsToJson(List<ContactEntity.DataRow> groups) throws JSONException {
        JSONArray groupsJson = new JSONArray();

        if (groups == null || groups.size() == 0) {
            return groupsJson;
        }

        JSONObject groupJson;

        for (ContactEntity.DataRow g : groups) {
            groupJson = new JSONObject();
            // The membership row's type holds the group ID; jsonToGroups writes ID back into type.
            groupJson.put("ID", g.type);
            groupsJson.put(groupJson);
        }
        return groupsJson;

    }

    /**
     * 联系人信息转换为手机所需要的格式
     *
     * @param phones
     * @throws org.json.JSONException
     */
    private static JSONArray phonesToJson(List<ContactEntity.Phone> phones) throws JSONException {
        JSONArray phonesJSONArray = new JSONArray();

        if (phones != null && phones.size() != 0) {
            JSONObject phoneJSONObject;
            for (ContactEntity.Phone phone : phones) {
                phoneJSONObject = new JSONObject();

                phoneJSONObject.put("Name", StringUtils.nullToEmpty(phone.number));
                // Phones use the phone-specific label mapping, whose inverse fromPhoneLabelType is
                // used in jsonToPhones. Emails and addresses use toLabelType and fromLabelType.
                phoneJSONObject.put("LabelType", LabelTypeConverter.toPhoneLabelType(phone.type));
                phoneJSONObject.put("Label", StringUtils.nullToEmpty(phone.label));
                phonesJSONArray.put(phoneJSONObject);
            }
        }
        return phonesJSONArray;
    }

    /**
     * 联系人信息转换为手机所需要的格式
     *
     * @param emails
     * @throws org.json.JSONException
     */
    private static JSONArray emailsToJson(List<ContactEntity.Email> emails) throws JSONException {
        JSONArray emailsJSONArray = new JSONArray();

        if (emails != null && emails.size() != 0) {
            JSONObject emailJSONObject;
            for (ContactEntity.Email email : emails) {
                emailJSONObject = new JSONObject();

                emailJSONObject.put("Name", StringUtils.nullToEmpty(email.address));
                emailJSONObject.put("LabelType", LabelTypeConverter.toLabelType(email.type));
                emailJSONObject.put("Label", StringUtils.nullToEmpty(email.label));
                emailsJSONArray.put(emailJSONObject);
            }
        }
        return emailsJSONArray;
    }

    private static JSONArray imToJson(List<ContactEntity.Im> ims) throws JSONException {
        JSONArray imsJSONArray = new JSONArray();

        if (ims != null && ims.size() != 0) {
            JSONObject imJSONObject;
            for (ContactEntity.Im im : ims) {
                imJSONObject = new JSONObject();

                imJSONObject.put("Name", StringUtils.nullToEmpty(im.data));
                // Outbound IM labels go through toLabelType, while jsonToIms reads them back with
                // fromImLabelType.
                imJSONObject.put("LabelType", LabelTypeConverter.toLabelType(im.type));
                imJSONObject.put("Label", StringUtils.nullToEmpty(im.label));
                imsJSONArray.put(imJSONObject);
            }
        }
        return imsJSONArray;

    }

    /**
     * 联系人信息转换为手机所需要的格式
     *
     * @param addresses
     * @throws org.json.JSONException
     */
    private static JSONArray addressesToJson(List<ContactEntity.PostalAddress> addresses) throws JSONException {
        JSONArray addressesJSONArray = new JSONArray();

        if (addresses != null && addresses.size() != 0) {
            JSONObject addressJSONObject;

            for (ContactEntity.PostalAddress address : addresses) {
                addressJSONObject = new JSONObject();
                // Street joins street, poBox, neighborhood and city with spaces. A comma, then
                // region, postcode and country, follow when any of those three is non-null. For
                // example, street "1 Main St", city "Springfield" and region "IL" give "1 Main St
                // Springfield, IL". If region is non-null but empty, the text ends with a bare
                // comma.
                StringBuilder street = new StringBuilder();
                appendAddressPart(street, address.street);
                appendAddressPart(street, address.poBox);
                appendAddressPart(street, address.neighborhood);
                appendAddressPart(street, address.city);

                if (!(address.region == null && address.postcode == null && address.country == null)) {
                    street.append(",");
                    appendAddressPart(street, address.region);
                    appendAddressPart(street, address.postcode);
                    appendAddressPart(street, address.country);
                }
                addressJSONObject.put("LabelType", LabelTypeConverter.toLabelType(address.type));
                addressJSONObject.put("Label", StringUtils.nullToEmpty(address.label));
                addressJSONObject.put("Street", street.toString());
                // City, State, PostalCode and Country are also sent separately, so they appear
                // both here and inside Street.
                addressJSONObject.put("City", StringUtils.nullToEmpty(address.city));
                addressJSONObject.put("State", StringUtils.nullToEmpty(address.region));
                addressJSONObject.put("PostalCode", StringUtils.nullToEmpty(address.postcode));
                addressJSONObject.put("Country", StringUtils.nullToEmpty(address.country));
                addressesJSONArray.put(addressJSONObject);
            }


        }
        return addressesJSONArray;
    }

    private static void appendAddressPart(StringBuilder addrss, String part) {
        // Null and empty parts are skipped. A single space is added only when the builder already
        // holds text, so there is no leading space.
        if (!TextUtils.isEmpty(part)) {
            if (addrss.length() > 0) {
                addrss.append(" ");
            }
            addrss.append(part);
        }
    }

    private static void putOrganization(JSONObject contactJSONObject, List<ContactEntity.Organization> organizations) throws JSONException {
        if (organizations == null || organizations.size() == 0) {
            contactJSONObject.put("Company", "");
            contactJSONObject.put("Department", "");
            contactJSONObject.put("Job", "");
        } else {
            // Only the first organization is sent, and Department is filled from its label field.
            ContactEntity.Organization organization = organizations.get(0);
            contactJSONObject.put("Company", StringUtils.nullToEmpty(organization.company));
            contactJSONObject.put("Department", StringUtils.nullToEmpty(organization.label));
            contactJSONObject.put("Job", StringUtils.nullToEmpty(organization.title));
        }
    }

// ================================== json 转换 object ==================================

    /**
     * 将 JSONObject 转成自定义对象
     */
    public static ContactEntity jsonToContact(JSONObject contactJsonObject) throws JSONException {
        if (contactJsonObject == null) {
            return null;
        }

        ContactEntity resultContact = new ContactEntity();

        // Each field is copied only when its key is present, so absent keys leave the entity's
        // defaults.
        if (contactJsonObject.has("ID")) {

            resultContact.id = contactJsonObject.getString("ID");
        }
        if (contactJsonObject.has("ContactId")) {

            resultContact.contactId = contactJsonObject.getString("ContactId");
        }
        if (contactJsonObject.has("AcountName")) {

            resultContact.accountName = contactJsonObject.getString("AcountName");
        }

        // The name and nickname are assigned only when at least one of their keys exists.
        // Otherwise the entity keeps its default.
        ContactEntity.StructuredName name = jsonToName(contactJsonObject);
        if (name != null) {
            resultContact.name = name;
        }

        ContactEntity.Nickname nickname = jsonToNickname(contactJsonObject);
        if (nickname != null) {
            resultContact.nickname = nickname;
        }

        ContactEntity.Photo photo;
        // jsonToPhoto never returns null, so any Head key, even an empty one, sets a Photo. Its
        // data may be null.
        if (contactJsonObject.has("Head")) {
            photo = jsonToPhoto(contactJsonObject);
            if (photo != null) {
                resultContact.photo = photo;
            }
        }


        List<ContactEntity.DataRow> groups ;
        if (contactJsonObject.has("Group")) {
            // getJSONArray throws JSONException when the value is not an array, and that aborts
            // the whole conversion.
            groups = jsonToGroups(contactJsonObject.getJSONArray("Group"));
            if (groups != null && groups.size() > 0) {
                resultContact.groups.addAll(groups);
            }
        }

        List<ContactEntity.Phone> phones ;
        if (contactJsonObject.has("Phone")) {
            phones = jsonToPhones(contactJsonObject.getJSONArray("Phone"));
            if (phones != null && phones.size() > 0) {
                resultContact.phones.addAll(phones);
            }
        }
        List<ContactEntity.Email> emails ;
        if (contactJsonObject.has("Email")) {
            emails = jsonToEmails(contactJsonObject.getJSONArray("Email"));
            if (emails != null && emails.size() > 0) {
                resultContact.emails.addAll(emails);
            }
        }
        List<ContactEntity.Im> ims ;
        if (contactJsonObject.has("IM")) {
            ims = jsonToIms(contactJsonObject.getJSONArray("IM"));
            if (ims != null && ims.size() > 0) {
                resultContact.ims.addAll(ims);
            }
        }

        List<ContactEntity.PostalAddress> addresses ;
        if (contactJsonObject.has("Address")) {
            addresses = jsonToAddresses(contactJsonObject.getJSONArray("Address"));
            if (addresses != null && addresses.size() > 0) {
                resultContact.addresses.addAll(addresses);
            }
        }
        // Organization is read without a key check. The helper returns null when none of Company,
        // Department and Job is present.
        List<ContactEntity.Organization> orgs = jsonToOrganization(contactJsonObject);
        if (orgs != null && orgs.size() > 0) {
            resultContact.organizations.addAll(orgs);
        }


        List<ContactEntity.DataRow> notes;
        // A Note key, even with an empty string, adds exactly one note row.
        if (contactJsonObject.has("Note")) {
            notes = jsonToNote(contactJsonObject);
            if (notes != null && notes.size() > 0) {
                resultContact.notes.addAll(notes);
            }
        }

        return resultContact;
    }

    private static ContactEntity.StructuredName jsonToName(JSONObject jsonObject) throws JSONException {

        boolean nullInfo = true;
        ContactEntity.StructuredName n = new ContactEntity.StructuredName();
        // The MIME type is the Android contacts data type for structured names. flag "1" is set on
        // every row this class builds from JSON.
        n.mimeType = "vnd.android.cursor.item/name";

        if (jsonObject.has("FirstName")) {
            nullInfo = false;
            n.givenName = jsonObject.getString("FirstName");
        }

        if (jsonObject.has("Middle")) {
            nullInfo = false;
            n.middleName = jsonObject.getString("Middle");
        }

        if (jsonObject.has("LastName")) {
            nullInfo = false;
            n.familyName = jsonObject.getString("LastName");
        }

        n.flag = "1";
        // Returns null when none of FirstName, Middle and LastName is present, so the caller keeps
        // its default name.
        return nullInfo ? null : n;

    }

    private static ContactEntity.Nickname jsonToNickname(JSONObject jsonObject) throws JSONException {

        boolean nullInfo = true;
        ContactEntity.Nickname n = new ContactEntity.Nickname();
        n.mimeType = "vnd.android.cursor.item/nickname";

        if (jsonObject.has("NickerName")) {
            nullInfo = false;
            n.name = jsonObject.getString("NickerName");
        }


        n.flag = "1";
        return nullInfo ? null : n;

    }

    private static ContactEntity.Photo jsonToPhoto(JSONObject jsonObject) throws JSONException {

        ContactEntity.Photo p = new ContactEntity.Photo();
        byte[] photoByte = null;

        // Decoding failures are logged and leave data null rather than throwing. getString still
        // throws if Head holds JSON null.
        String photoBase64 = jsonObject.getString("Head");
        photoBase64 = BitmapUtils.parseBase64(photoBase64);

        if (TextUtils.isEmpty(photoBase64)) {
            p.data = null;
        } else {
            try {
                photoByte = BitmapUtils
                        .decodeBase64(photoBase64);
            } catch (Exception e) {
                Logger.error("jsonToPortrait base64ToByte fail."
                        + e.getLocalizedMessage());
            }

            if (photoByte != null) {
                /**尝试避免图片过大*/
                if (photoByte.length > 8 * 1024) {
                    Bitmap photo = BitmapUtils.decodeSampledBitmap(
                            photoByte, 96, 96);
                    if (photo == null) {
                        p.data = null;
                    } else {
                        p.data = BitmapUtils.bitmapToBytes(photo);
                    }
                } else {
                    Bitmap photo = BitmapUtils
                            .bytesToBitmap(photoByte);
                    if (photo == null) {
                        p.data = null;
                    } else {
                        p.data = photoByte;
                    }
                }
            } else {
                p.data = null;
            }
        }
        p.mimeType = "vnd.android.cursor.item/photo";
        p.flag = "1";
        return p;
    }

    private static List<ContactEntity.DataRow> jsonToGroups(JSONArray groupsJSONArray) throws JSONException {
        // A null or empty array returns null. If every entry is marked Operator 3, an empty list
        // is returned instead.
        if (groupsJSONArray == null || groupsJSONArray.length() < 1) {
            return null;
        }
        List<ContactEntity.DataRow> groups = new ArrayList<>();

        JSONObject groupJSONObject;
        ContactEntity.DataRow group;

        for (int index = 0; index < groupsJSONArray.length(); index++) {
            groupJSONObject = groupsJSONArray.getJSONObject(index);
            // Entries marked Operator 3 are dropped, so they do not appear in the contact built
            // here. The same rule holds in the phone, email, IM and address readers.
            if(groupJSONObject.optInt("Operator")==3){//删除组
                continue;
            }
            group = new ContactEntity.DataRow();
            group.mimeType = "vnd.android.cursor.item/group_membership";
            if (groupJSONObject.has("ID")) {
                String gid = groupJSONObject.optString("ID");

                // A numeric string ID is parsed directly. Any other value goes through optInt,
                // which gives 0 when it cannot convert. A missing ID leaves type unset.
                if (!TextUtils.isEmpty(gid) && StringUtils.isNumber(gid)) {
                    group.type = Integer.valueOf(gid);
                } else {
                    group.type = groupJSONObject.optInt("ID");
                }
            }

            group.flag = "1";

            groups.add(group);
        }
        return groups;
    }

    private static List<ContactEntity.Phone> jsonToPhones(
            JSONArray phonesJSONArray) throws JSONException {

        if (phonesJSONArray == null || phonesJSONArray.length() < 1) {
            return null;
        }

        List<ContactEntity.Phone> phones = new ArrayList<>();

        JSONObject phoneJSONObject;
        ContactEntity.Phone phone;
        for (int index = 0; index < phonesJSONArray.length(); index++) {
            phoneJSONObject = phonesJSONArray.getJSONObject(index);
            if(phoneJSONObject.optInt("Operator")==3){//delete one
                continue;
            }
            phone = new ContactEntity.Phone();

            phone.mimeType = "vnd.android.cursor.item/phone_v2";

            if (phoneJSONObject.has("Name")) {
                phone.number = (phoneJSONObject.getString("Name"));
            }


            if (phoneJSONObject.has("LabelType")) {
                // getInt throws when LabelType is not numeric, which fails the whole contact.
                phone.type = (LabelTypeConverter.fromPhoneLabelType(phoneJSONObject.getInt("LabelType")));
            }

            if (phoneJSONObject.has("Label")) {
                phone.label = (phoneJSONObject.getString("Label"));

            }

            phone.flag = "1";
            phones.add(phone);
        }
        return phones;
    }

    private static List<ContactEntity.Email> jsonToEmails(
            JSONArray emailJSONArray) throws JSONException {

        if (emailJSONArray == null || emailJSONArray.length() < 1) {
            return null;
        }

        List<ContactEntity.Email> emails = new ArrayList<>();

        JSONObject jsonObject;
        ContactEntity.Email email;
        for (int index = 0; index < emailJSONArray.length(); index++) {
            jsonObject = emailJSONArray.getJSONObject(index);
            if(jsonObject.optInt("Operator")==3){//delete one
                continue;
            }
            email = new ContactEntity.Email();

            email.mimeType = "vnd.android.cursor.item/email_v2";

            if (jsonObject.has("Name")) {
                email.address = (jsonObject.getString("Name"));
            }


            if (jsonObject.has("LabelType")) {
                email.type = (LabelTypeConverter.fromLabelType(jsonObject.getInt("LabelType")));
            }

            if (jsonObject.has("Label")) {
                email.label = (jsonObject.getString("Label"));

            }

            email.flag = "1";
            emails.add(email);
        }
        return emails;
    }

    private static List<ContactEntity.Im> jsonToIms(
            JSONArray imJSONArray) throws JSONException {

        // Unlike the other array readers, an empty IM array returns an empty list, not null. The
        // caller checks size, so both cases add nothing.
        if (imJSONArray == null) {
            return null;
        }

        List<ContactEntity.Im> ims = new ArrayList<>();

        JSONObject jsonObject;
        ContactEntity.Im im;
        for (int index = 0; index < imJSONArray.length(); index++) {
            jsonObject = imJSONArray.getJSONObject(index);
            if(jsonObject.optInt("Operator")==3){//delete one
                continue;
            }

            im = new ContactEntity.Im();

            im.mimeType = "vnd.android.cursor.item/im";

            if (jsonObject.has("Name")) {
                im.data = (jsonObject.getString("Name"));
            }


            if (jsonObject.has("LabelType")) {
                im.type = (LabelTypeConverter.fromImLabelType(jsonObject.getInt("LabelType")));
            }

            if (jsonObject.has("Label")) {
                im.label = (jsonObject.getString("Label"));

            }

            im.flag = "1";
            ims.add(im);
        }
        return ims;
    }

    private static List<ContactEntity.PostalAddress> jsonToAddresses(
            JSONArray addressJSONArray) throws JSONException {

        if (addressJSONArray == null || addressJSONArray.length() < 1) {
            return null;
        }

        List<ContactEntity.PostalAddress> addresses = new ArrayList<>();
        JSONObject jsonObject;
        ContactEntity.PostalAddress address;
        for (int index = 0; index < addressJSONArray.length(); index++) {
            jsonObject = addressJSONArray.getJSONObject(index);
            if(jsonObject.optInt("Operator")==3){//delete one
                continue;
            }
            address = new ContactEntity.PostalAddress();

            address.mimeType = "vnd.android.cursor.item/postal-address_v2";

            if (jsonObject.has("City")) {
                address.city = jsonObject.getString("City");
            }
            if (jsonObject.has("Country")) {
                address.country = jsonObject.getString("Country");
            }
            if (jsonObject.has("PostalCode")) {
                address.postcode = jsonObject.getString("PostalCode");
            }
            if (jsonObject.has("State")) {
                address.region = (jsonObject.getString("State"));
            }
            // Street is stored as received. The outbound Street also carries city, region,
            // postcode and country, so a round trip puts that combined text into street.
            if (jsonObject.has("Street")) {
                address.street = (jsonObject.getString("Street"));
            }

            if (jsonObject.has("Label")) {
                address.label = (jsonObject.getString("Label"));
            }

            if (jsonObject.has("LabelType")) {
                address.type = (LabelTypeConverter.fromLabelType(jsonObject.getInt("LabelType")));
            }

            address.flag = "1";
            addresses.add(address);
        }
        return addresses;

    }

    private static List<ContactEntity.Organization> jsonToOrganization(JSONObject jsonObj) throws JSONException {
        // jsonToContact has already rejected null, so this check only matters for other callers.
        if (jsonObj == null) {
            return null;
        }
        List<ContactEntity.Organization> orgs = new ArrayList<>();
        boolean nullInfo = true;
        ContactEntity.Organization org = new ContactEntity.Organization();
        org.mimeType = "vnd.android.cursor.item/organization";

        if (jsonObj.has("Company")) {
            nullInfo = false;
            org.company = jsonObj.getString("Company");
        }
        if (jsonObj.has("Department")) {
            nullInfo = false;
            org.label = jsonObj.getString("Department");
        }
        if (jsonObj.has("Job")) {
            nullInfo = false;
            org.title = jsonObj.getString("Job");
        }
        if (nullInfo) {
            return null;
        } else {
            // type is fixed at 1 and the row is wrapped in a one-element list, since only a single
            // organization is exchanged.
            org.type = 1;
            org.flag = "1";
            orgs.add(org);
            return orgs;
        }


    }


    private static List<ContactEntity.DataRow> jsonToNote(JSONObject jsonObj) throws JSONException {

        // Always returns exactly one note row. Its label stays null if the Note key is absent.
        List<ContactEntity.DataRow> notes = new ArrayList<>();

        ContactEntity.DataRow note = new ContactEntity.DataRow();
        note.mimeType = "vnd.android.cursor.item/note";

        if (jsonObj.has("Note")) {

            note.label = jsonObj.getString("Note");
        }

        note.flag = "1";

        notes.add(note);
        return notes;
    }
}
