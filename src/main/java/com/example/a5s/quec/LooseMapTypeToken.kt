package com.example.a5s.quec

import com.google.gson.reflect.TypeToken

/** Type token for parsing a loose JSON object into a map. */
internal class LooseMapTypeToken : TypeToken<Map<String, Any?>>()
