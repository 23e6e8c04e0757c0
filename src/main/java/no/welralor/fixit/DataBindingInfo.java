/*
 * Declares an empty placeholder type used by the data-binding setup.
 */
package no.welralor.fixit;

@SuppressWarnings("unused")
public class DataBindingInfo {

}
