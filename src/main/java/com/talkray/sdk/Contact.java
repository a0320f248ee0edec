package com.talkray.sdk;

import java.io.Serializable;

/**
 * A contact carried in a ContactsMessage.
 */
public final class Contact implements Serializable {
    private static final long serialVersionUID = 1L;
}
