/*
 * Navigation callback pair; next returns nothing, previous returns a boolean.
 */
package com.galrilio.cup.interfaces;

public interface IfragmentCallback {
    public void next();
    public boolean previous();


}
