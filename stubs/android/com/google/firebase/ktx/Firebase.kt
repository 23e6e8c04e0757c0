// Stands in for the Firebase KTX entry point (com.google.firebase.ktx.Firebase).
package com.google.firebase.ktx

object Firebase
