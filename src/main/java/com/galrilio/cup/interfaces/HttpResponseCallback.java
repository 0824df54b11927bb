/*
 * Single-method callback that receives a finished Response object.
 */
package com.galrilio.cup.interfaces;

import com.galrilio.cup.http.Response;

public interface HttpResponseCallback {
    public void OnResponseCallback(Response response);
}
