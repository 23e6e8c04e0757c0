/*
 * Builds a new TimeViewModel on each call, passing in new instances of the four network use cases
 * for weekly availability, salon work time, next available date and closest available time.
 */
package no.welralor.fixit.activity.bookingnew.time

import no.welralor.fixit.network.usecases.GetAvailableTimeWeekUseCase
import no.welralor.fixit.network.usecases.GetGetClosestAvailableTimeUseCase
import no.welralor.fixit.network.usecases.GetNextAvailableDateUseCase
import no.welralor.fixit.network.usecases.GetSalonWorkTimeUseCase

internal object TimeActivityViewModelProvider : Function0<TimeViewModel> {
    override fun invoke(): TimeViewModel {
        return TimeViewModel(
            GetAvailableTimeWeekUseCase(),
            GetSalonWorkTimeUseCase(),
            GetNextAvailableDateUseCase(),
            GetGetClosestAvailableTimeUseCase()
        )
    }
}
