package com.pelralix.sleeper.qichezhuanye.entity

/**
 * 投诉详情
 */
data class ComplaintEntity(
    var id: Int = -1,                // 主键
    var name: String = "",
    var province: String = "",
    var city: String = "",
    var area: String = "",
    var bname: String = "",          // 品牌名称
    var bid: Int = -1,              // 品牌id
    var buyTime: String? = "",       // 购车时间
    var appealId: String? = "",
    var problemId: String? = "",
    var phone: String? = "",
    var code: String? = "",          // 验证码
    var numberPlate: String? = "",   // 车牌号
    var mileage: String? = "",       // 汽车里程
    var vehicleType: String? = "",   // 汽车型号
    var purchaseTime: String? = "",  // 购买时间
    var title: String? = "",         // 问题标题
    var content: String? = "",       // 问题内容
    var dealer: String? = "",        // 经销商
    var money: String? = "",
    var discern: String? = "",
    var img: String? = "",           // 问题描述图片
    var created: String? = "",       // 发布时间
    var number: String? = "",
    var username: String? = "",      // 用户名
    var userimg: String? = "",       // 用户头像
    var stated: Int? = 0,           // 状态
    var num: Int? = 0
)
