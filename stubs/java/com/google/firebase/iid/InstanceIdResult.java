// Stand-in for Firebase Instance ID, a sign-in/push service that is not rebuilt here
// (stubs/README.md).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
