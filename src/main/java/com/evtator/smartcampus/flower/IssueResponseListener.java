/*
 * Callback that hands a JSON response object to its implementer.
 */
package com.evtator.smartcampus.flower;

import org.json.JSONObject;

public interface IssueResponseListener {
    public void onResponseListener(JSONObject response);
}
