package com.pelnemex.phone.manager.ui;

/** The storage browsers' rename dialog; they only declare a field of this type. */
public class RenameDialog {
}
