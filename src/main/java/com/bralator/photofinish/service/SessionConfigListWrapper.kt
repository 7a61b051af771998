package com.bralator.photofinish.service

/** The saved configurations as one JSON document (session_configs<N>.json). */
class SessionConfigListWrapper(val sessionConfigs: ArrayList<SessionConfigData>)
