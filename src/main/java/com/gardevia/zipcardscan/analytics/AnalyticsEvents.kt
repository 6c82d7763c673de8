/*
 * Builds analytics event names from a fixed screen prefix and an action, and sends them through
 * Analytics.logEvent. Each nested object pairs a log function with its own action enum. Each
 * enum's toString lowercases the constant name and then capitalizes it, so the string template in
 * log turns a constant into a readable name. MenuEvent applies the same formatting inline to a
 * NavTab. Nothing is stored: each name is built at the moment log is called.
 */
package com.gardevia.zipcardscan.analytics

import com.gardevia.analytics.Analytics
import com.gardevia.zipcardscan.presentation.main.NavTab

object AnalyticsEvents {
    object SettingsEvent {
        fun log(event: SettingsAction) {
            // The template calls the overridden toString, so SettingsAction.RATE is sent as
            // "Settings Rate".
            Analytics.logEvent("Settings $event")
        }

        enum class SettingsAction {
            MENU,
            RATE,
            CONTACT,
            SHARE;

            /**
             * Lowercases then capitalizes the first letter, so RATE -> "Rate";
             * underscores are kept, e.g. NEW_CARD logs as "Card List New_card".
             */
            override fun toString(): String {
                return super.toString().toLowerCase().capitalize()
            }
        }
    }

    object ScannerEvent {
        fun log(event: ScannerAction) {
            // Only the first letter stays uppercase, so QR is sent as "Scanner Qr" and not
            // "Scanner QR".
            Analytics.logEvent("Scanner $event")
        }

        enum class ScannerAction {
            MENU,
            FLASH,
            SCAN,
            QR,
            GALLERY;

            override fun toString(): String {
                return super.toString().toLowerCase().capitalize()
            }
        }
    }

    object CardListEvent {
        fun log(event: CardListAction) {
            // NEW_CARD keeps its underscore and becomes "Card List New_card"; no other separator
            // is substituted.
            Analytics.logEvent("Card List $event")
        }

        enum class CardListAction {
            CALL,
            EMAIL,
            MENU,
            NEW_CARD,
            OPEN;

            override fun toString(): String {
                return super.toString().toLowerCase().capitalize()
            }
        }
    }

    object CardDetailsEvent {
        fun log(event: CardDetailsAction) {
            Analytics.logEvent("Card Details $event")
        }

        enum class CardDetailsAction {
            DONE,
            BACK,
            EDIT,
            CALL,
            SHARE,
            SEND_EMAIL,
            ADD_CONTACT,
            SAVE_TO_GALLERY,
            DELETE,
            /**
             * DELETE_CONFIRM is sent as "Card Details Delete_confirm", which keeps it distinct
             * from the plain "Card Details Delete".
             */
            DELETE_CONFIRM;

            override fun toString(): String {
                return super.toString().toLowerCase().capitalize()
            }
        }
    }

    object EditCardEvent {
        fun log(event: EditCardAction) {
            Analytics.logEvent("Edit Card $event")
        }

        enum class EditCardAction {
            BACK,
            SHOW_DISCARD,
            DISCARD,
            SAVE,
            EDIT_PHOTO,
            /**
             * RECOGNIZED_PICK is sent as "Edit Card Recognized_pick".
             */
            RECOGNIZED_PICK;

            override fun toString(): String {
                return super.toString().toLowerCase().capitalize()
            }
        }
    }

    object EditImageEvent {
        fun log(event: EditImageAction) {
            Analytics.logEvent("Edit Image $event")
        }

        enum class EditImageAction {
            BACK,
            SHOW_DISCARD,
            DISCARD,
            SAVE,
            GALLERY,
            GALLERY_PICK,
            CROP,
            ROTATE,
            FILTER;

            override fun toString(): String {
                return super.toString().toLowerCase().capitalize()
            }
        }
    }

    object CropImageEvent {
        fun log(event: CropImageAction) {
            Analytics.logEvent("Crop Image $event")
        }

        enum class CropImageAction {
            CANCEL,
            CONFIRM;

            override fun toString(): String {
                return super.toString().toLowerCase().capitalize()
            }
        }
    }

    object QrShareEvent {
        fun log(event: QrShareAction) {
            // The prefix keeps its capitals while the action does not, so ADDRESS_BOOK gives "QR
            // Share Address_book".
            Analytics.logEvent("QR Share $event")
        }

        enum class QrShareAction {
            ADDRESS_BOOK,
            SAVE_TO_GALLERY,
            SHARE_CONTACT;

            override fun toString(): String {
                return super.toString().toLowerCase().capitalize()
            }
        }
    }

    object MenuEvent {
        fun log(event: NavTab) {
            // The lowercase-and-capitalize step is applied here to NavTab's string form, giving
            // the same shape of name as the action enums.
            Analytics.logEvent("Menu ${event.toString().toLowerCase().capitalize()}")
        }
    }
}
