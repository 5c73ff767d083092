/* Stand-in for the Zendesk support SDK's user identity type (DeskApplicationProxy builds one per role). */
package com.zendesk.sdk.model.access;

public interface Identity {
}
