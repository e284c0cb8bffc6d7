/*
 * Room access to Story rows; both inserts replace an existing row with the same key, so re-saving
 * a story overwrites every stored column, isCollected included.
 */
package com.pelralix.sleeper.mts.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.pelralix.sleeper.mts.room.StoryEntity

import io.reactivex.Flowable

import java.util.ArrayList

/**
 * @介绍 Story 的dao，用来查询增加数据库的一些方法
 **/
@Dao
interface StoryDao {

    /**
     * Yields at most 20 rows, in no defined order since no ORDER BY is given.
     */
    @Query("select * from Story where date = :date limit 0,20")
    fun getStoryByDate(date: Long): List<StoryEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(story: StoryEntity)

    @Query("select * from Story where id = :id")
    fun selectStory(id: Int): StoryEntity?

    @Update
    fun updateStory(story: StoryEntity)

    /**
     * Emits anew whenever the Story table changes.
     */
    @Query("select * from Story where isCollected = 1")
    fun getAllCollectedStory(): Flowable<List<StoryEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(stories: ArrayList<StoryEntity>?)

}
