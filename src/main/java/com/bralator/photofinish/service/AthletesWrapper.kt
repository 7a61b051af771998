package com.bralator.photofinish.service

import com.bralator.photofinish.model.Athlete

/** The athletes as one JSON document (athletes<N>.json). */
class AthletesWrapper(val athletes: ArrayList<Athlete>)
