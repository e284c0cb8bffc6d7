/*
 * Holds one complaint record as mutable fields, with its list of reply entries in
 * carComplainReply.
 */
package com.pelralix.sleeper.qichezhuanye.entity

/**
 * The non-null fields default to -1 or an empty string, and most nullable ones default to an empty
 * string or 0. Each instance gets its own new empty reply list by default. The generated equals
 * and hashCode read every var, so changing a field changes its hash.
 */
data class ComplainDetailEntity(
        var id :Int =-1,
        var name :String = "",
        var province :String = "",
        var city :String = "",
        var area :String = "",
        var bname :String = "",
        var bid :Int = -1,
        var buyTime :String?  = "",
        var appealId: String? = "",
        var appealName :String?  = "",
        var problemId :String? = "",
        var phone :String? = "",
        var code :String? = "",
        var numberPlate :String? = "",
        var mileage :String? = "",
        var vehicleType :String? = "",
        var purchaseTime :String? = "",
        var title :String? = "",
        var content :String? = "",
        var dealer :String? = "",
        var money :String? = "",
        var discern :String? = "",
        var img :String? = "",
        var created :String? = "",
        var number :String? = "",
        var username :String? = "",
        var uid :String? = "",
        var userimg :String? = "",
        var stated :Int? = 0,
        var num :Int? = 0,
        var problem :String? = "",
        var carComplainReply :List < ComplaintReplyEntity >? = mutableListOf()
)
