/*
 * Room queries over the categories table, whose categories are told apart by an integer type. Each
 * category has both a server categoryId and a localId. Some queries turn lists of server ids into
 * localIds.
 */
package com.talrabex.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talrabex.data.model.CategoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<CategoryEntity>)
    
    @Query("SELECT * FROM categories WHERE type = :type ORDER BY categoryName ASC")
    fun observeByType(type: Int): Flow<List<CategoryEntity>>
    
    @Query("SELECT * FROM categories ORDER BY type ASC, categoryName ASC")
    fun observeAll(): Flow<List<CategoryEntity>>

    @Query("SELECT count(*) FROM categories")
    suspend fun count(): Int

    /**
     * Matches the server categoryId column, not localId.
     */
    @Query("SELECT * FROM categories WHERE categoryId = :id LIMIT 1")
    suspend fun getById(id: Int): CategoryEntity?

    @Query("DELETE FROM categories")
    suspend fun clear()

    /**
     * An empty list produces IN (), which matches nothing, so the result is an empty list.
     */
    @Query("SELECT localId FROM categories WHERE categoryId IN (:serverCategoryIds)")
    suspend fun getLocalIdsByServerIds(serverCategoryIds: List<String>): List<Int>

    /**
     * Local ids of the given server categories of one type.
     */
    @Query("SELECT localId FROM categories WHERE categoryId IN (:serverCategoryIds) AND type = :type")
    fun observeLocalIdsByServerIds(serverCategoryIds: List<String>, type: Int): Flow<List<Int>>

    /**
     * Unlike observeByType, the result has no ordering.
     */
    @Query("SELECT * FROM categories WHERE type = :type")
    suspend fun getCategoriesByType(type: Int): List<CategoryEntity>

    @Query("SELECT categoryId FROM categories WHERE type = :type")
    fun observeAllServerIds(type: Int): Flow<List<String>>
}
