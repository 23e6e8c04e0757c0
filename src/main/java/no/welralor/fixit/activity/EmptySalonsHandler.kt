package no.welralor.fixit.activity

import no.welralor.fixit.model.webservice.handler.SalonsResponseHandler

/**
 * Salons response handler keeping the default behaviour.
 */
class EmptySalonsHandler : SalonsResponseHandler()
