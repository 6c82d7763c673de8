/*
 * Realm record for one entry on a card: a title, its content and a type kept as free text.
 */
package com.gardevia.zipcardscan.data.card.model

import io.realm.RealmObject
import io.realm.annotations.RealmClass

@RealmClass
open class RCardField : RealmObject() {
    var title = ""
    var content = ""
    var type = ""
}
