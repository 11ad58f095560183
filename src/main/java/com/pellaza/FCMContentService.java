/*
 * Declares an empty subclass of the Firebase instance ID service, adding no behaviour.
 */
package com.pellaza;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMContentService extends FirebaseInstanceIdService {
}
