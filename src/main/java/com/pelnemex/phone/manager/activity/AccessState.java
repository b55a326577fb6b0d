package com.pelnemex.phone.manager.activity;

/** The answer to the SD-card access request of MicrosdHostActivity. */
public enum AccessState {
	NORMAL, YES, NO
}
