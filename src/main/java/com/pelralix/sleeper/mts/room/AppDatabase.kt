/*
 * Declares Room database version 1 over the Story and TopStory tables, with one DAO for each, and
 * exports no schema file.
 */
package com.pelralix.sleeper.mts.room

import androidx.room.Database
import androidx.room.RoomDatabase
import com.pelralix.sleeper.mts.room.dao.StoryDao
import com.pelralix.sleeper.mts.room.dao.TopStoryDao

@Database(entities = [Story::class, TopStory::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun storyDao(): StoryDao

    abstract fun topStoryDao(): TopStoryDao

}
