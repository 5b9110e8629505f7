/*
 * Room stores Booleans as 1 or 0; on read only 1 becomes true, and null stays null.
 */
package com.talrabex.data.db

import androidx.room.TypeConverter

class Converters {
    @TypeConverter fun fromBool(value: Boolean?): Int? = value?.let { if (it) 1 else 0 }
    @TypeConverter fun toBool(value: Int?): Boolean? = value?.let { it == 1 }
}
