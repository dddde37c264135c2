/*
 * Single callback through which every ServiceAPI reply, good or bad, comes back, so implementers
 * must check status before trusting response.
 */
package com.elrelin.listener;

import com.elrelin.utils.Const;

import org.json.JSONObject;

/**
 * Receives a ServiceAPI reply: the parsed body, the request path it answers and the mapped result.
 */
public interface ResponseListener {
    void onResponse(JSONObject response, String apiName, Const.API_RESULT status, String errorMessage);
}
