package com.gardevia.zipcardscan.core.form.matcher

import com.gardevia.coroutines.result.Result
import com.gardevia.zipcardscan.core.model.CardField

interface DetectFieldsUseCase {
     suspend fun processTextFields(blocks:ArrayList<String>): Result<ArrayList<CardField>>
}
