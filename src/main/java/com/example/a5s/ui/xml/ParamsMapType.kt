package com.example.a5s.ui.xml

import com.google.gson.reflect.TypeToken

/** Gson 映射类型令牌。 */
class ParamsMapType : TypeToken<Map<String, Any>>()
