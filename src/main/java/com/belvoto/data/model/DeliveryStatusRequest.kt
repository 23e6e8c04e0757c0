/*
 * Request body carrying one required DeliveryStatus.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

class DeliveryStatusRequest(@Expose val deliveryStatus: DeliveryStatus)
