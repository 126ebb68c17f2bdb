/* Stand-in for firebase-iid's InstanceIdResult (not served): the result of getInstanceId. */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
