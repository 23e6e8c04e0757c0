/*
 * Holds one saved payment card as a mutable bean whose fields start as null, zero or false. Gson
 * handles only the @Expose fields when it is set up to require that annotation.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

class SavedCard {

           @Expose
           var country: String? = null

           @Expose
           var brand: String? = null

           @Expose
           var id: Int = 0

            @Expose
            var type: String? = null

            @Expose
            var last4: String? = null

            var isDefaultCard = false

             var cvcCheck: String? = null
             var fingerprint: String? = null
             var funding: String? = null
             var modifiedTime: String? = null
             var createdTime: String? = null
             var lastUsed: String? = null

             var usage: String? = null
             var isSaved: Boolean = false
             var threeDSecure: String? = null

             var expMonth: Int = 0

             var expYear: Int = 0
        }
