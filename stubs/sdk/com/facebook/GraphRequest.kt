// Stand-in for com.facebook.GraphRequest (facebook-core), only the "me" request. The real Graph API is
// not here: "me" answers, on the main looper, with the id, name and email of the login result the token
// came from (jsonObject null for an unknown token).
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class GraphRequest private constructor(
    private val accessToken: AccessToken?,
    private val callback: GraphJSONObjectCallback
) {
    /**
     * Ignored in this stub: "me" always holds id, name and email, whatever fields are asked for.
     */
    var parameters = Bundle()

    fun executeAsync() {
        val me = accessToken?.let { synchronized(users) { users[it.token] } }?.let { JSONObject(it) }
        Handler(Looper.getMainLooper()).post { callback.onCompleted(me, GraphResponse(me)) }
    }

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject?, response: GraphResponse)
    }

    companion object {
        /** The "me" object of each access token handed out, as JSON text. */
        private val users = HashMap<String, String>()

        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback) =
            GraphRequest(accessToken, callback)

        internal fun rememberUser(token: String, id: String, name: String?, email: String?) {
            val me = JSONObject().put("id", id).putOpt("name", name).putOpt("email", email).toString()
            synchronized(users) { users[token] = me }
        }
    }
}
