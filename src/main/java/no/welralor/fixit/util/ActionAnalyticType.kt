/*
 * Declares a fixed set of constants with no fields or methods. Each name is made of
 * underscore-separated segments, and the first segment places it under booking, registration,
 * general or buyGiftcard.
 */
package no.welralor.fixit.util

enum class ActionAnalyticType {

    /**
     * Kotlin assigns ordinals in declaration order, so inserting or reordering constants changes
     * the ordinal of every constant after the change. The name property returns each identifier
     * exactly as written, mixed case included.
     */
    booking_home_visitFeed_bookAppointment,
    booking_home_menu_plus,
    booking_home_previouslyBought_book,
    booking_home_departments_bookAppointment,
    booking_home_employee_bookAppointment,
    booking_home_depEmployee_bookAppointment,

    booking_treatments_header_next,
    booking_treatments_list_select,
    booking_treatments_list_unselect,
    booking_employeeAndTime_header_next,
    booking_employeeAndTime_view_changeEmployee,
    booking_employeeAndTime_view_clearEmployeeSelection,
    booking_selectEmployee_header_done,

    booking_products_view_load,
    booking_products_item_add,

    booking_productCart_header_next,
    booking_productCart_item_delete,

    booking_review_view_sendOrder,

    booking_confirmed_view_load,
    booking_confirmed_view_addToCalendar,
    booking_confirmed_view_takePicture,
    booking_confirmed_view_close,

    /**
     * valueOf matches only the exact spelling shown here. Any other case or spelling throws
     * IllegalArgumentException.
     */
    registration_welcome_view_load,
    registration_enterPhoneNumber_view_load,
    registration_enterPhoneNumber_view_next,
    registration_selectSalon_view_load,
    registration_selectSalon_countyList_expand,
    registration_selectSalon_chainList_select,
    registration_selectSalon_salonList_selectManually,
    registration_selectSalon_salonList_selectAutomatically,
    registration_selectSalon_searchResult_select,
    registration_confirmCode_view_load,
    registration_confirmCode_view_resend,
    registration_confirmCode_view_next,
    registration_chooseProfile_view_newProfile,
    registration_chooseProfile_view_existingProfile,
    registration_editProfile_view_editGender,
    registration_editProfile_view_pictureAdded,
    registration_editProfile_header_next,
    registration_editGender_view_femaleSelected,
    registration_editGender_view_maleSelected,
    registration_benefitProgram_header_terms,
    registration_benefitProgram_view_accepted,
    registration_benefitProgram_view_rejected,
    registration_completed_view_load,
    registration_completed_view_close,



    registration_home_view_load,

    general_home_salon_facebook,
    general_home_otherSalon_facebook,

    buyGiftcard_available_view_load,
    buyGiftcard_available_view_buy,

    buyGiftcard_continuePurchase_delivry_set,

    buyGiftcard_startPurchase_view_next,
    buyGiftcard_continuePurchase_view_next,
    buyGiftcard_addCard_view_confirm,

    buyGiftcard_purchasedCard_view_load,
    /**
     * As the last constant, this one has the highest ordinal, which is one less than
     * values().size.
     */
    buyGiftcard_purchasedCard_view_accepted
}
