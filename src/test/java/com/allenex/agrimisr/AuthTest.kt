/*
 * Checks createServiceWithAuth against two servers. The first is the shared backend, where a token
 * revoked by logout keeps every call failing. The second is a MockWebServer whose dispatcher
 * scripts the refresh. Each 401 leads to one POST /refresh and a retry with the token it returns,
 * up to three attempts of the original call.
 */
package com.allenex.agrimisr

import androidx.lifecycle.ViewModelProvider
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.storage.StorageViewModel
import com.allenex.agrimisr.utils.TokenManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Job 28: the bearer token on createServiceWithAuth's calls, and CustomAuthenticator's 401 path. */
class AuthTest : AppTest() {

    /**
     * The first Authorization header comes from TokenManager, so storeToken before the call
     * decides it.
     */
    private fun authService() = RetrofitBuilder.createServiceWithAuth(APIService::class.java, TokenManager.tokenManager())

    @Test
    fun tokenTheServerDroppedIsRefusedAndTheStorageScreenStillOpens() {
        api.registerStorage(Storage("محطة النيل", "nile@agri.eg", "secret1", "01001234567", "2024-03-01", "طنطا")).execute()
        val owner = api.loginStorage("nile@agri.eg", "secret1", "storages").execute().body()!!
        storeToken(owner.api_token, "storages", owner.id)
        // Logging out with the token's own bearer makes the backend drop it, while the app keeps
        // it stored.
        authService().logout().execute()

        val activity = launch() as StorageActivity

        waitFor("the greeting") { latestToast() == "مرحباً nile@agri.eg" }
        val rejected = listOf("GET /governorates -> 401", "GET /pricing -> 401", "GET /storageEvents -> 401")
        waitFor("the three calls with the dropped bearer") { backend.log.containsAll(rejected) }
        // Each of the three refused calls attempts one refresh, which is also refused, and neither
        // list in the view model gets a value.
        waitFor("a refused refresh for each") { backend.log.count { it == "POST /refresh -> 401" } == 3 }
        val viewModel = ViewModelProvider(activity).get(StorageViewModel::class.java)
        assertNull(viewModel.governatesList.value)
        assertNull(viewModel.getPricingList().value)
    }

    @Test
    fun refreshedTokenIsSavedAndRetriedButTheThird401EndsIt() {
        var accepted = "fresh"
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // Refresh always answers with token fresh; other paths pass only when the bearer
            // equals accepted, which the test later changes so that every retry fails.
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path == "/refresh" -> MockResponse().setBody("""{"access_token":"fresh","provider":"customers","user_id":1}""")
                request.getHeader("Authorization") == "Bearer $accepted" -> MockResponse().setBody("[]")
                else -> MockResponse().setResponseCode(401)
            }
        }
        server.start()
        RetrofitBuilder.baseUrl = server.url("/").toString()
        storeToken("stale", "storages", 7)

        assertEquals(200, authService().loadGovernates().execute().code())
        val first = List(3) { server.takeRequest() }
        // The stale bearer is refused, the refresh is sent without an Authorization header, and
        // the retry carries the fresh token.
        assertEquals(listOf("Bearer stale", null, "Bearer fresh"), first.map { it.getHeader("Authorization") })
        assertEquals("refresh_token=", first[1].body.readUtf8())
        val saved = TokenManager.tokenManager().getToken()
        // The refresh reply names provider customers and user 1, yet the saved token keeps
        // storages and 7, so only the access token is taken from it.
        assertEquals(listOf("fresh", "storages", 7), listOf(saved.access_token, saved.provider, saved.user_id))

        accepted = "none"
        // With no token accepted, the call and its retries all fail: three GETs and two refreshes,
        // so 3 + 5 = 8 requests over the whole test.
        assertEquals(401, authService().loadGovernates().execute().code())
        assertEquals(listOf("/governorates", "/refresh", "/governorates", "/refresh", "/governorates"),
            List(5) { server.takeRequest().path })
        assertEquals(8, server.requestCount)
        server.shutdown()
    }
}
