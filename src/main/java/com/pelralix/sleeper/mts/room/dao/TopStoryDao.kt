/*
 * Room access to TopStory rows: fetch every row for a date, and bulk insert where a row with an
 * existing key is replaced.
 */
package com.pelralix.sleeper.mts.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pelralix.sleeper.mts.room.TopStoryEntity

import java.util.ArrayList

/**
 * @介绍 TopStory 的dao，用来查询增加数据库的一些方法
 **/
@Dao
interface TopStoryDao {

    @Query("select * from TopStory where date = :date")
    fun getTopStoryByDate(date: Long): List<TopStoryEntity>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(topStories: ArrayList<TopStoryEntity>?)

}
