/*
 * Plain holder for a gift card active flag, false unless set.
 */
package no.welralor.fixit.model.webservice.handler;

public class GCSTatusResp {

    public boolean GiftcardActive = false;

    public GCSTatusResp() {
    }

}
