package com.pelnemex.phone.manager.ui;

/** The storage browsers' path view; they only declare a field of this type. */
public class PathAdapterView {
}
