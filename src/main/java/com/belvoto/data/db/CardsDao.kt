/*
 * Room data-access interface returned by AppDatabase.cardsModel; it declares no queries.
 */
package com.belvoto.data.db

import androidx.room.Dao

@Dao
interface CardsDao {

}
