package com.gardevia.zipcardscan.data.card.model

import io.realm.RealmObject
import io.realm.annotations.RealmClass

/**
 * One stored corner of the card in the photo; RCardPhoto keeps four, in the order CardMappers
 * writes them.
 */
@RealmClass
open class RPoint : RealmObject() {
    /**
     * Defaults give Realm the no-argument constructor it needs, so a new point sits at 0,0.
     */
    var x = 0
    var y = 0
}
