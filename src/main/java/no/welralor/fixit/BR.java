/*
 * Holds the integer ids of the data-binding variables used by the layouts.
 */
package no.welralor.fixit;

public class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
