/*
 * Live data of the app's events, read from the content server.
 */
package com.ixmerex.fan.service.firestore

import android.content.Context

class FirestoreService(val context: Context)
