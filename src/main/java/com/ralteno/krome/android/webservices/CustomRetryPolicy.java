package com.ralteno.krome.android.webservices;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

/**
 * Only initialTimeoutMs has any effect. retry() always rethrows, so the retry count and backoff
 * are never used.
 */
public class CustomRetryPolicy extends DefaultRetryPolicy {

    public CustomRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }

    // Never retries: the error is passed straight back to the caller.
    @Override
    public void retry(VolleyError error) throws VolleyError {
        throw error;
    }
}
