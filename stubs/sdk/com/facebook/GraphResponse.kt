// Stand-in for com.facebook.GraphResponse (facebook-core). The real Graph API is not here.
package com.facebook

import org.json.JSONObject

class GraphResponse internal constructor(val jsonObject: JSONObject?)
