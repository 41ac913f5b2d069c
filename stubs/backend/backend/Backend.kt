// Stand-in for the app's REST server (the API of APIService), kept in memory and served on loopback.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

/**
 * Records are Gson JsonObjects kept per kind, ids counting from 1 in each kind. Lookup lists come
 * from /lookups.json on the class path. A stored password is never sent back.
 */
class Backend {

    private val server = MockWebServer()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val lines = mutableListOf<String>()

    /** Every line logged so far, oldest first; each was also printed with a "[backend] " prefix. */
    val log: List<String> get() = synchronized(lines) { lines.toList() }

    private val lookups: Map<String, JsonArray> =
        (Backend::class.java.getResourceAsStream("/lookups.json") ?: error("/lookups.json is not on the class path"))
            .reader(Charsets.UTF_8).use { JsonParser().parse(it).asJsonObject }
            .entrySet().associate { it.key to it.value.asJsonArray }

    private class Table(val rows: MutableMap<Int, JsonObject> = linkedMapOf(), var next: Int = 1)

    private val tables = listOf(
        "customer", "storage", "freight", "pricing", "freightPricing", "storageEvents", "freightEvents"
    ).associateWith { Table() }

    private data class Account(val provider: String, val id: Int)

    private val accessTokens = mutableMapOf<String, Account>()
    private val refreshTokens = mutableMapOf<String, Account>()
    private val codes = mutableMapOf<Account, String>()

    /** Starts serving on a free port of 127.0.0.1; returns the base URL, ending in "/". */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = serve(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // server.url() would name the host "localhost"; the address it is bound to is plainer.
        return "http://127.0.0.1:${server.port}/".also { note("listening on $it") }
    }

    fun shutdown() {
        server.shutdown()
        note("stopped")
    }

    private fun note(line: String) {
        synchronized(lines) { lines += line }
        println("[backend] $line")
    }

    /** One request as the routes need it: the body is read once, form fields are decoded. */
    private class Req(r: RecordedRequest) {
        val method: String = r.method ?: "GET"
        val url = r.requestUrl!!
        val text = r.body.readUtf8()
        val auth: String? = r.getHeader("Authorization")
        private val form: Map<String, String> =
            if (r.getHeader("Content-Type")?.startsWith("application/x-www-form-urlencoded") != true) emptyMap()
            else text.split('&').filter { it.isNotEmpty() }.associate {
                val (name, value) = (it.split('=', limit = 2) + "").take(2).map { s -> URLDecoder.decode(s, "UTF-8") }
                name to value
            }

        fun param(name: String): String? = form[name] ?: url.queryParameter(name)
        fun body(): JsonObject = JsonParser().parse(text).asJsonObject
    }

    @Synchronized
    private fun serve(request: RecordedRequest): MockResponse {
        val response = try {
            route(Req(request))
        } catch (e: RuntimeException) { // malformed JSON, a body that is not an object, ...
            fail(400, "bad request: ${e.message}")
        }
        note("${request.method} ${request.requestUrl?.encodedPath} -> ${response.status.split(' ')[1]}")
        return response
    }

    private fun route(q: Req): MockResponse {
        val parts = q.url.pathSegments.filter { it.isNotEmpty() }
        val kind = parts.firstOrNull() ?: return fail(404, "no such path")
        val id = parts.getOrNull(1)
        if (parts.size > 2) return fail(404, "no such path")

        val bearer = q.auth?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
        if (bearer != null && bearer !in accessTokens) return fail(401, "unknown or expired token")

        val route = "${q.method} $kind" + if (id == null) "" else "/{id}"
        return when (route) {
            "POST login" -> login(q)
            "POST logout" -> ok(JsonPrimitive("تم تسجيل الخروج")).also { bearer?.let { accessTokens.remove(it) } }
            "POST refresh" -> refresh(q)
            "GET verification" -> verification(q)
            "POST verifyAccount" -> verifyAccount(q)
            "GET $kind" -> lookups[kind]?.let { ok(it) } ?: if (kind in listable) ok(list(kind, q)) else null
            "POST $kind" -> if (kind in tables) ok(create(kind, q.body())) else null
            "GET $kind/{id}" -> tables[kind]?.let { table ->
                table.rows[id!!.toIntOrNull()]?.let { ok(view(kind, it)) } ?: fail(404, "no $kind $id")
            }
            "PATCH $kind/{id}" -> tables[kind]?.let { table ->
                table.rows[id!!.toIntOrNull()]?.let { merge(kind, it, q.body()); ok(view(kind, it)) } ?: fail(404, "no $kind $id")
            }
            else -> null
        } ?: if (kind in lookups || kind in tables || kind in endpoints) fail(405, "method not allowed") else fail(404, "no such path")
    }

    // --- records ---

    private val endpoints = setOf("login", "logout", "refresh", "verification", "verifyAccount")
    private val listable = tables.keys - "customer"

    /** The query parameter that narrows a GET list of that kind. */
    private val filters = mapOf(
        "pricing" to "storage_id", "freightPricing" to "freight_id",
        "storageEvents" to "storage_id", "freightEvents" to "freight_id"
    )

    /** Objects filled in from ids whenever a record of that kind is read; never stored. */
    private val derived = mapOf(
        "pricing" to listOf("crop", "service"),
        "storageEvents" to listOf("crop", "service", "customer"),
        "freightEvents" to listOf("customer")
    )

    /** Fields only the server sets. */
    private val serverFields = setOf("id", "api_token", "refresh_token")

    private fun create(kind: String, body: JsonObject): JsonObject {
        val table = tables.getValue(kind)
        val row = JsonObject().apply { addProperty("id", table.next++) }
        merge(kind, row, body)
        table.rows[row["id"].asInt] = row
        return view(kind, row)
    }

    /** Each field present in the body replaces the stored one. */
    private fun merge(kind: String, row: JsonObject, body: JsonObject) {
        for ((field, value) in body.entrySet()) {
            if (field !in serverFields && field !in derived[kind].orEmpty()) row.add(field, value)
        }
        if (kind == "storage") {
            fromSpinner(row, "servicesSpinner", "services")
            fromSpinner(row, "cropsSpinner", "crops")
            for (field in listOf("services", "crops")) if (row[field]?.isJsonArray != true) row.add(field, JsonArray())
        }
    }

    /** The storage form sends chosen ids as a spinner list; the record keeps them as {id, name} objects. */
    private fun fromSpinner(row: JsonObject, spinner: String, field: String) {
        val ids = row.remove(spinner)?.takeIf { it.isJsonArray } ?: return
        row.add(field, JsonArray().apply { ids.asJsonArray.mapNotNull { lookup(field, it) }.forEach { add(it) } })
    }

    private fun list(kind: String, q: Req): JsonArray {
        val field = filters[kind]
        val wanted = field?.let { q.url.queryParameter(it) }
        return JsonArray().apply {
            tables.getValue(kind).rows.values
                .filter { wanted == null || text(it[field]) == wanted }
                .forEach { add(view(kind, it)) }
        }
    }

    /** A record as sent back: without its password, with the objects its ids point at. */
    private fun view(kind: String, row: JsonObject): JsonObject = row.deepCopy().apply {
        remove("password")
        for (field in derived[kind].orEmpty()) {
            when (field) {
                "crop" -> lookup("crops", row["crop_id"])
                "service" -> lookup("services", row["service_id"])
                else -> tables.getValue("customer").rows[idOf(row["customer_id"])]?.let { view("customer", it) }
            }?.let { add(field, it) }
        }
    }

    private fun lookup(list: String, id: JsonElement?): JsonObject? {
        val wanted = text(id) ?: return null
        return lookups.getValue(list).map { it.asJsonObject }.firstOrNull { text(it["id"]) == wanted }?.deepCopy()
    }

    private fun text(e: JsonElement?): String? = e?.takeIf { it.isJsonPrimitive }?.asString
    private fun idOf(e: JsonElement?): Int? = text(e)?.toIntOrNull()

    // --- accounts ---

    /** Login providers and verification sources (0 storages, 1 freights, 2 customers) to kinds. */
    private val providers = mapOf("storages" to "storage", "freights" to "freight", "customers" to "customer")
    private val sources = providers.keys.toList()

    private fun issue(tokens: MutableMap<String, Account>, account: Account): String =
        UUID.randomUUID().toString().also { tokens[it] = account }

    private fun login(q: Req): MockResponse {
        val provider = q.param("provider")
        val kind = providers[provider] ?: return fail(401, "unknown provider")
        val email = q.param("email") ?: return fail(401, "wrong e-mail or password")
        val password = q.param("password") ?: return fail(401, "wrong e-mail or password")
        val row = tables.getValue(kind).rows.values.firstOrNull {
            text(it["email"]).equals(email, ignoreCase = true) && text(it["password"]) == password
        } ?: return fail(401, "wrong e-mail or password")
        val account = Account(provider!!, row["id"].asInt)
        return ok(view(kind, row).apply {
            addProperty("api_token", issue(accessTokens, account))
            addProperty("refresh_token", issue(refreshTokens, account))
        })
    }

    private fun refresh(q: Req): MockResponse {
        val token = q.param("refresh_token")
        val account = refreshTokens[token] ?: return fail(401, "unknown refresh token")
        return ok(JsonObject().apply {
            addProperty("token_type", "Bearer")
            addProperty("expires_in", 3600)
            addProperty("access_token", issue(accessTokens, account))
            addProperty("refresh_token", token)
            addProperty("provider", account.provider)
            addProperty("user_id", account.id)
        })
    }

    /** The account named by the query's id and source, when it exists. */
    private fun account(q: Req): Account? {
        val provider = q.param("source")?.toIntOrNull()?.let { sources.getOrNull(it) } ?: return null
        val id = q.param("id")?.toIntOrNull() ?: return null
        return Account(provider, id).takeIf { id in tables.getValue(providers.getValue(provider)).rows }
    }

    /** Stands in for the SMS: the code goes to the log. */
    private fun verification(q: Req): MockResponse {
        val account = account(q) ?: return fail(404, "no such account")
        val code = "%04d".format(Locale.ROOT, Random.nextInt(10000))
        codes[account] = code
        note("verification code for ${account.provider} ${account.id}: $code")
        return ok(JsonPrimitive(1))
    }

    private fun verifyAccount(q: Req): MockResponse {
        val account = account(q)
        val right = account != null && codes[account] != null && q.param("code") == codes[account]
        return ok(JsonPrimitive(if (right) 1 else 0))
    }

    // --- replies ---

    private fun ok(body: JsonElement) = reply(200, body)
    private fun fail(code: Int, message: String) = reply(code, JsonObject().apply { addProperty("message", message) })
    private fun reply(code: Int, body: JsonElement) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))
}
