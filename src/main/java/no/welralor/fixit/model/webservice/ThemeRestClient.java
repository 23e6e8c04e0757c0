/*
 * Declares an empty REST client subclass with no calls of its own.
 */
package no.welralor.fixit.model.webservice;

public class ThemeRestClient extends RestClient {

}
