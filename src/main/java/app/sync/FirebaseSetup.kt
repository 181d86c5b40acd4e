/*
 * Declares a class with no body whose constructor takes a PushTokenManager without keeping it as a
 * property.
 */
package app.sync

import app.push.PushTokenManager

class FirebaseSetup( firebase : PushTokenManager )
