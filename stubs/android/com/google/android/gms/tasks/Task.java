// Stands in for Google Play services' Task (the result of an asynchronous Firebase call).
package com.google.android.gms.tasks;

public class Task<TResult> {
}
