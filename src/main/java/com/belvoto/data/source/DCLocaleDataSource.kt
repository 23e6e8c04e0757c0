/*
 * Holds a scheduler provider and a nullable AppDatabase reference, and declares no methods.
 */
package com.belvoto.data.source

import com.belvoto.data.db.AppDatabase
import com.belvoto.utils.schedulers.SchedulerProvider

class DCLocaleDataSource(private val schedulerProvider: SchedulerProvider, private var mDb: AppDatabase?) {


}
