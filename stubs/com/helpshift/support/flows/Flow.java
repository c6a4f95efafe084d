// Stand-in for Helpshift's contact-us flow (not served here): one entry the player picks on the contact-us screen.
package com.helpshift.support.flows;

import org.json.JSONObject;

public interface Flow {

    /** The label and what the flow opens with, as shown on the support screen. */
    JSONObject toJson();
}
