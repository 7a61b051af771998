package com.bralator.photofinish.model

/** An athlete: a name, a start number unique among the athletes, and a fixed random id. */
data class Athlete(val name: String, val number: Int, val id: String)
