/*
 * Stores RCard records in the default Realm. Each public operation opens a Realm, runs its query
 * or transaction, logs and swallows any exception, and closes the Realm in a finally block.
 * Private helpers return null on failure, which the public methods turn into an empty list, false
 * or -1. Saving assigns the next id to a card whose id is 0, and in the same transaction it
 * removes an existing card's image when the image path changed.
 */
package com.gardevia.zipcardscan.data.card.realm

import com.gardevia.common.Logger
import com.gardevia.common.io.FileStore
import com.gardevia.data.realm.RealmManager
import com.gardevia.zipcardscan.data.card.CardRepository
import com.gardevia.zipcardscan.data.card.model.RCard
import io.realm.Realm
import io.realm.Sort

open class RealmCardRepository(private val ioService: FileStore) :
    RealmManager(), CardRepository {

    override fun getAll(): List<RCard> {
        // Asks for detached copies, since the Realm is closed before the list is returned; a
        // failed query yields an empty list.
        return queryAll(true) ?: emptyList()
    }

    override fun getCard(id: Int): RCard? {
        var realm: Realm? = null
        try {
            realm = getDefaultRealm()
            // Never creates a missing card here; a managed result is copied out so it stays
            // readable after closeRealm runs.
            return findCardCopy(id, realm, false)
        } catch (e: Exception) {
            Logger.log(e.message, e)
            return null
        } finally {
            closeRealm(realm)
        }
    }

    override fun deleteCard(id: Int): Boolean {
        // removeCard returns null both when no card has this id and on error, so either case
        // reports false.
        return removeCard(id, true) ?: false
    }

    override fun saveCard(rCard: RCard): Long {
        return upsertCard(rCard) ?: -1L
    }

    private fun queryAll(shouldCopy: Boolean): List<RCard>? {
        var realm: Realm? = null
        try {
            realm = getDefaultRealm()
            // Both branches list cards newest first by createdAt; only the copying branch detaches
            // them from the Realm that the finally block closes.
            return if (shouldCopy) {
                val results = realm.where(RCard::class.java)
                    .sort("createdAt", Sort.DESCENDING)
                    .findAll()
                realm.copyFromRealm(results.toList())
            } else {
                val results = realm.where(RCard::class.java)
                    .sort("createdAt", Sort.DESCENDING)
                    .findAll()
                results.toList()
            }
        } catch (e: Exception) {
            Logger.log(e.message, e)
            return null
        } finally {
            closeRealm(realm)
        }
    }

    private fun removeCard(id: Int, shouldCopy: Boolean): Boolean? {
        var realm: Realm? = null
        try {
            realm = getDefaultRealm()
            // The lookup runs outside the transaction and never creates a card; the managed object
            // it returns is then deleted inside the transaction, with the file store passed along.
            val existingCard = findOrCreateCard(id, realm, false)
            if (existingCard != null) {
                realm.executeTransaction(object : Realm.Transaction {
                    override fun execute(transactionRealm: Realm) {
                        existingCard.delete(ioService)
                    }
                })
                return true
            }
            return null
        } catch (e: Exception) {
            Logger.log(e.message, e)
            return null
        } finally {
            closeRealm(realm)
        }
    }

    private fun upsertCard(card: RCard): Long? {
        var realm: Realm? = null
        try {
            realm = getDefaultRealm()
            // Set inside the transaction block and read after it, so the returned id is whatever
            // the transaction assigned.
            var cardId = 0L
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(transactionRealm: Realm) {
                    cardId = card.id
                    // An id of 0 marks a new card, which gets the current maximum plus one: with
                    // stored ids 3 and 7 it becomes 8, and the caller's object is updated too.
                    if (cardId == 0L) {
                        cardId = nextId(transactionRealm)
                        card.id = cardId
                    }
                    val existingCard = findOrCreateCard(cardId.toInt(), transactionRealm, false)
                    if (existingCard == null) {
                        transactionRealm.copyToRealmOrUpdate(card)
                    } else {
                        val existingImage = existingCard.image
                        val newImage = card.image
                        // Either path may be null, so clearing a card's image (new path null) also
                        // deletes the old one, while two null paths delete nothing.
                        val oldPath = existingImage?.path
                        val newPath = newImage?.path
                        // The stored image is dropped when the card now points to another one
                        if (oldPath != newPath) {
                            existingCard.deleteImage(ioService)
                        }
                        transactionRealm.copyToRealmOrUpdate(card)
                    }
                }
            })
            return cardId
        } catch (e: Exception) {
            Logger.log(e.message, e)
            return null
        } finally {
            closeRealm(realm)
        }
    }

    private fun maxId(realm: Realm): Long {
        // Returns 0 for an empty table, so the first card saved gets id 1.
        val max = realm.where(RCard::class.java).max("id") ?: return 0L
        return max.toLong()
    }

    private fun nextId(realm: Realm): Long {
        return maxId(realm) + 1L
    }

    private fun findOrCreateCard(
        id: Int,
        realm: Realm,
        shouldCreateIfMissing: Boolean
    ): RCard? {
        val existingCard = realm.where(RCard::class.java)
            .equalTo("id", id)
            .findFirst()
        if (existingCard != null) {
            return existingCard
        } else if (shouldCreateIfMissing) {
            val newCard = RCard()
            newCard.id = nextId(realm)
            // Writes within the caller's transaction if one is open, because Realm rejects a
            // nested executeTransaction; otherwise it opens its own.
            if (realm.isInTransaction) {
                realm.copyToRealmOrUpdate(newCard)
            } else {
                realm.executeTransaction(object : Realm.Transaction {
                    override fun execute(transactionRealm: Realm) {
                        transactionRealm.copyToRealmOrUpdate(newCard)
                    }
                })
            }
            // Returns the unmanaged object given to copyToRealmOrUpdate, not the managed copy that
            // call produces.
            return newCard
        } else {
            return null
        }
    }

    private fun findCardCopy(
        id: Int,
        realm: Realm,
        shouldCreateIfMissing: Boolean
    ): RCard? {
        val card = findOrCreateCard(id, realm, shouldCreateIfMissing)
        return if (card != null) {
            if (card.isManaged) realm.copyFromRealm(card) else card
        } else {
            null
        }
    }

    companion object {
        private var instance: CardRepository? = null

        fun getInstance(ioService: FileStore): CardRepository {
            // Only the first call's FileStore is used, and later calls return the same instance.
            if (instance == null) {
                instance = RealmCardRepository(ioService)
            }
            return instance!!
        }
    }
}
