/*
 * Room access to the hidden_categories table, where every query except getAll is scoped by profile
 * name and content type, so each profile hides categories separately per kind of content. Queries
 * identify a category by categoryServerId. The delete queries finish without error when no row
 * matches.
 */
package com.talrabex.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talrabex.data.model.ContentType
import com.talrabex.data.model.HiddenCategoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface HiddenCategoryDao {
    
    /**
     * Emits a new list, sorted by name, whenever the table changes.
     */
    @Query("SELECT * FROM hidden_categories WHERE profileName = :profileName AND contentType = :contentType ORDER BY categoryName ASC")
    fun observeHiddenCategories(profileName: String, contentType: ContentType): Flow<List<HiddenCategoryEntity>>
    
    /**
     * Returns server ids only, not entities; the list is empty when nothing is hidden for that
     * profile and type.
     */
    @Query("SELECT categoryServerId FROM hidden_categories WHERE profileName = :profileName AND contentType = :contentType")
    suspend fun getHiddenCategoryIds(profileName: String, contentType: ContentType): List<String>
    
    /**
     * On a key conflict REPLACE deletes the old row and inserts the new one, so hiding an already
     * hidden category does not fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun hide(entity: HiddenCategoryEntity)
    
    @Delete
    suspend fun unhide(entity: HiddenCategoryEntity)
    
    @Query("DELETE FROM hidden_categories WHERE profileName = :profileName AND contentType = :contentType AND categoryServerId = :categoryServerId")
    suspend fun unhideByServerId(profileName: String, contentType: ContentType, categoryServerId: String)
    
    @Query("DELETE FROM hidden_categories WHERE profileName = :profileName AND contentType = :contentType")
    suspend fun clearAll(profileName: String, contentType: ContentType)
    
    @Query("SELECT * FROM hidden_categories WHERE profileName = :profileName AND contentType = :contentType AND categoryServerId = :categoryServerId LIMIT 1")
    suspend fun getHiddenCategory(profileName: String, contentType: ContentType, categoryServerId: String): HiddenCategoryEntity?
    
    @Query("SELECT EXISTS(SELECT 1 FROM hidden_categories WHERE profileName = :profileName AND contentType = :contentType AND categoryServerId = :categoryServerId)")
    fun isHidden(profileName: String, contentType: ContentType, categoryServerId: String): Flow<Boolean>
    
    /**
     * Ignores profile and type and returns every row.
     */
    @Query("SELECT * FROM hidden_categories")
    suspend fun getAll(): List<HiddenCategoryEntity>
}
