/*
 * Round-trips a full Card through toRealmCard and toCardModel and expects an equal Card back,
 * including the photo's filter, rotation and four corners. It then checks what the mappers fill in
 * when a stored record is incomplete.
 */
package com.gardevia.zipcardscan.core.util

import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.documentdetection.result.RotateAngle
import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.core.model.FieldType
import com.gardevia.zipcardscan.core.model.ImageFilter
import com.gardevia.zipcardscan.data.card.model.RCard
import com.gardevia.zipcardscan.data.card.model.RCardField
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

class CardMappersTest {

    @Test
    fun cardComesBackFromItsRealmFormUnchanged() {
        val card = Card(
            id = 7,
            title = "Ann Lee",
            fields = arrayListOf(
                CardField("name", "Ann Lee", FieldType.PERSON_NAME),
                CardField("phone", "+15551234567", FieldType.PHONE),
                CardField("email", "ann@example.com", FieldType.EMAIL)
            ),
            createdAt = Date(1_000),
            image = CardPhoto(
                path = "saved/ann.jpg",
                filter = ImageFilter.WHITEBOARD,
                rectangle = DetectedRectangle(10 to 20, 110 to 22, 108 to 80, 12 to 78),
                rotation = RotateAngle.ROTATE_270
            )
        )

        val stored = card.toRealmCard()
        // The stored points keep the corners as plain x/y pairs in the same order they were passed
        // to DetectedRectangle.
        assertEquals(listOf(10 to 20, 110 to 22, 108 to 80, 12 to 78), stored.image!!.points.map { it.x to it.y })
        assertEquals(card, stored.toCardModel())
    }

    @Test
    fun incompleteStoredRecordGivesDefaults() {
        val stored = RCard().apply {
            // Only content is set, so the title and type stay at RCardField's defaults; the
            // expected result shows an empty title and PERSON_NAME as the type that comes back.
            fields.add(RCardField().apply { content = "Ann Lee" })
            image = null
        }

        val card = stored.toCardModel()
        assertEquals(listOf(CardField("", "Ann Lee", FieldType.PERSON_NAME)), card.fields)
        // A null stored image maps to a default CardPhoto, not to null.
        assertEquals(CardPhoto(), card.image)
        // A stored photo with fewer than four corners gets the default rectangle.
        val photo = CardPhoto(rectangle = DetectedRectangle(1 to 1, 9 to 1, 9 to 9, 1 to 9)).toRealmPhoto()
        // toRealmPhoto stores the corners as a list of points, and dropping the last one leaves
        // three.
        photo.points.removeAt(3)
        assertEquals(DetectedRectangle.default(), photo.toCardPhoto().rectangle)
    }
}
