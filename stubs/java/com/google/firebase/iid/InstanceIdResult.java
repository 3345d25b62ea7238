// Stand-in for Firebase's InstanceIdResult: the push token of this installation.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
