/*
 * Stand-in for Firebase's InstanceIdResult (the push service cannot be had here).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
