/*
 * Represents one chat message for a multi-type list, choosing its row type from its uid and
 * appKey.
 */
package com.pelralix.sleeper.qichezhuanye.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelralix.sleeper.mts.ContentValue
import com.pelralix.sleeper.mts.utils.MD5Util

class IMEntity(
        val uid: String?,
        val nickname: String?,
        val headImg: String?,
        val createTime: Long?,
        val message: String?,
        val appKey:String?,
        val position:String?="",
        val agency:String?="",
        val list: ArrayList<CommonEntity> = ArrayList()
) : MultiItemEntity {

    //自己发的消息 USER_IM，他人消息 OTHER_IM，无 uid 时 HEAD_IM
    override fun getItemType(): Int {
        return when {
            // A message counts as its own only if the uid equals the MD5 of ContentValue.UID and
            // appKey equals jAppKey; a matching uid with another appKey gives OTHER_IM.
            uid!=null && uid == MD5Util.md5(ContentValue.UID) && appKey== ContentValue.jAppKey -> USER_IM
            uid!=null -> OTHER_IM
            else -> HEAD_IM
        }
    }

    companion object {
        val USER_IM: Int = 987
        val OTHER_IM: Int = 986
        val HEAD_IM: Int = 985
    }
}
