/*
 * Stores and reads top-story rows in the Room SQLite table topStory through one RoomDatabase held
 * from construction. The constructor builds an insertion adapter whose bind step maps each
 * entity's fields onto the insert statement's four parameters. insert runs that adapter over a
 * whole list inside one transaction. getTopStoryByDate runs a parameterized select and rebuilds
 * entities from the cursor.
 */
package com.pelralix.sleeper.mts.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.pelralix.sleeper.mts.room.TopStoryEntity;

import java.util.ArrayList;
import java.util.List;

public class TopStoryDao_Impl implements TopStoryDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapterOfTopStoryEntity;

  public TopStoryDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapterOfTopStoryEntity = new EntityInsertionAdapter<TopStoryEntity>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE, as TopStoryDao declares: a duplicate key overwrites the stored row.
        return "INSERT OR REPLACE INTO `topStory`(`image`,`title`,`date`,`id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TopStoryEntity value) {
        // Image and title may be null and then go in as SQL NULL; date and id are primitives and
        // are always bound as longs.
        if (value.getImage() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getImage());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        // Bind indexes are 1-based and follow the column order of the insert statement: image 1,
        // title 2, date 3, id 4.
        stmt.bindLong(3, value.getDate());
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public void insert(ArrayList<TopStoryEntity> list) {
    // If any row throws, setTransactionSuccessful is skipped and endTransaction rolls back every
    // row of the list.
    this.db.beginTransaction();
    try {
      insertionAdapterOfTopStoryEntity.insert(list);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<TopStoryEntity> getTopStoryByDate(long date) {
    final String _sql = "SELECT * FROM topStory where date = ?";
    // The second argument is the number of placeholders, here one, for the date.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, date);
    final Cursor _cursor = db.query(_statement);
    try {
      // Indexes are looked up once before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // No matching rows yields an empty list, never null.
      final List<TopStoryEntity> _result = new ArrayList<TopStoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TopStoryEntity _item;
        _item = new TopStoryEntity();
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final int _tmpId;
        // Stored as a long on insert but read back as int.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor and the acquired query are always given back.
      _cursor.close();
      _statement.release();
    }
  }
}
