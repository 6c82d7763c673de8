/*
 * Converts cards between the Realm storage classes (RCard, RCardField, RCardPhoto, RPoint) and the
 * app's model classes, in both directions. Most functions have a reverse partner, and each reader
 * must accept what its writer stores. Enums are saved as strings and parsed on read, and the four
 * rectangle corners are saved as a list in a fixed order that the reader takes back by position.
 * Null or missing parts found on read are filled with defaults instead of failing.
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
import com.gardevia.zipcardscan.data.card.model.RCardPhoto
import com.gardevia.zipcardscan.data.card.model.RPoint
import io.realm.RealmList
import java.util.ArrayList

/**
 * Maps element by element, so the result keeps the order and size of the list.
 */
fun List<RCard>.toCardModels(): List<Card> {
    val cardModels = arrayListOf<Card>()

    this.forEach {
        cardModels.add(it.toCardModel())
    }

    return cardModels
}

/**
 * A card stored without an image gets a default CardPhoto, so the model always carries a photo.
 */
fun RCard.toCardModel(): Card {
    return Card(
        id = id,
        title = title,
        fields = fields.toFieldModels(),
        createdAt = createdAt,
        image = image?.toCardPhoto() ?: CardPhoto()
    )
}

/**
 * The photo is always written, so a card read with a missing image is saved back with a default
 * photo.
 */
fun Card.toRealmCard(): RCard {
    return RCard().apply {
        id = this@toRealmCard.id
        title = this@toRealmCard.title
        fields = this@toRealmCard.fields.toRealmFields()
        createdAt = this@toRealmCard.createdAt
        image = this@toRealmCard.image.toRealmPhoto()
    }
}


/**
 * The filter is upper-cased before parsing, so a stored name in any case can match. The rotation
 * is parsed from the toString form that toRealmPhoto writes.
 */
fun RCardPhoto.toCardPhoto(): CardPhoto {
    return CardPhoto(
        path = path,
        filter = ImageFilter.parse(filter.toUpperCase()),
        rectangle = points.toDetectedPoints(),
        rotation = RotateAngle.parse(rotation)
    )
}

fun CardPhoto.toRealmPhoto(): RCardPhoto {
    return RCardPhoto().apply {
        path = this@toRealmPhoto.path
        filter = this@toRealmPhoto.filter.name
        points = this@toRealmPhoto.rectangle.toRealmPoints()
        rotation = this@toRealmPhoto.rotation.toString()
    }
}

/**
 * Null entries are not skipped; each becomes a field with empty title and content, so the output
 * has the same size and order as the input.
 */
fun List<RCardField?>.toFieldModels(): ArrayList<CardField> {
    val fieldModels = arrayListOf<CardField>()

    this.forEach {
        fieldModels.add(
            CardField(
                title = it?.title.orEmpty(),
                content = it?.content.orEmpty(),
                type = FieldType.parse(it?.type.orEmpty())
            )
        )
    }

    return fieldModels
}

/**
 * The field type is stored with toString and read back through FieldType.parse, so the two must
 * agree.
 */
fun Collection<CardField>.toRealmFields(): RealmList<RCardField> {
    val realmFields = RealmList<RCardField>()

    this.forEach {
        realmFields.add(
            RCardField().apply {
                title = it.title
                content = it.content
                type = it.type.toString()
            }
        )
    }

    return realmFields
}

/**
 * Indexes 0 to 3 must follow the order toRealmPoints writes: top-left, top-right, bottom-right,
 * bottom-left. Only the first four points are used if more are stored.
 */
fun RealmList<RPoint>.toDetectedPoints(): DetectedRectangle {
    return try {
        DetectedRectangle(
            topLeft = toPointPair(this[0]),
            topRight = toPointPair(this[1]),
            bottomRight = toPointPair(this[2]),
            bottomLeft = toPointPair(this[3])
        )
    } catch (e: Exception) {
        // Fewer than four stored points fall back to an empty rectangle
        DetectedRectangle.default()
    }
}

fun DetectedRectangle.toRealmPoints(): RealmList<RPoint> {
    return RealmList<RPoint>().apply {
        add(this@toRealmPoints.topLeft.toRealmPoint())
        add(this@toRealmPoints.topRight.toRealmPoint())
        add(this@toRealmPoints.bottomRight.toRealmPoint())
        add(this@toRealmPoints.bottomLeft.toRealmPoint())
    }
}

/**
 * A null stored point becomes (0, 0) instead of discarding the whole rectangle.
 */
fun toPointPair(point: RPoint?): Pair<Int, Int> {
    return if (point == null) {
        Pair(0, 0)
    } else {
        Pair(point.x, point.y)
    }
}

fun Pair<Int, Int>.toRealmPoint(): RPoint {
    return RPoint().apply {
        x = this@toRealmPoint.first
        y = this@toRealmPoint.second
    }
}
