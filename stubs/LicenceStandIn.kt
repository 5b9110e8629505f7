// Stands in for the licence server (POST /Proxy/Activate). It ALWAYS refuses activation:
// {"status": 0, "message": ...}, whatever the code; the request is recorded by the server.
package com.talrabex.stubs

class LicenceStandIn : StandIn {
    override fun answer(call: Call): Reply? {
        if (call.path != "/Proxy/Activate") return null
        if (call.method != "POST") return Reply.text(405, "Method Not Allowed")
        val code = call.field("STBCode")
        val message = if (code.isNullOrBlank()) "Activation refused: no activation code was given."
            else "Activation refused: code $code is not valid for this device."
        return Reply.json(mapOf("status" to 0, "message" to message))
    }
}
