/* Stand-in for the Zendesk support SDK's contact-form configuration: tags, subject and extra text of a new request. */
package com.zendesk.sdk.feedback;

import java.io.Serializable;
import java.util.List;

public interface ZendeskFeedbackConfiguration extends Serializable {
    List<String> getTags();

    String getRequestSubject();

    String getAdditionalInfo();
}
