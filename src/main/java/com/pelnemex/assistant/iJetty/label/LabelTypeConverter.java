package com.pelnemex.assistant.iJetty.label;

/**
 * Label types of phones, emails, IMs and addresses between the contacts provider and the PC
 * protocol. The protocol carries the provider's own type numbers (ContactsContract.CommonDataKinds),
 * so each conversion keeps the value.
 */
public class LabelTypeConverter {

    public static int toPhoneLabelType(int type) {
        return type;
    }

    public static int fromPhoneLabelType(int labelType) {
        return labelType;
    }

    public static int toLabelType(int type) {
        return type;
    }

    public static int fromLabelType(int labelType) {
        return labelType;
    }

    public static int fromImLabelType(int labelType) {
        return labelType;
    }
}
