/*
 * Realm record for a card's photo: its file path, filter and rotation as strings, plus the RPoint
 * list that RCard.delete removes explicitly.
 */
package com.gardevia.zipcardscan.data.card.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.RealmClass

@RealmClass
open class RCardPhoto : RealmObject() {
    var path = ""
    var filter = ""
    var points: RealmList<RPoint> = RealmList()
    var rotation = ""
}
