/*
 * Integration tests of the admin endpoints. All but the last test open an admin session, prepare
 * rows through the endpoints, repositories or JDBC, and check the JSON and status codes. They
 * cover waiting interprets, genres, upcoming events, accounts, city loading and the recommendation
 * weights. The last test sends a fan's session to every admin URL and expects each one to refuse
 * it.
 */
package com.jaltevio.musicfansapp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jaltevio.musicfansapp.entity.Genre;
import com.jaltevio.musicfansapp.entity.Interpret;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpSession;

class AdminControllerTest extends IntegrationTest {

    /**
     * First page of ten, enough to hold every list these tests build.
     */
    private static final Map<String, Object> FIRST_PAGE = Map.of("page", 0, "pageSize", 10);

    @Test
    void interpretsWaitingForAcceptanceArePagedAndAnAcceptedOneLeavesTheList() throws Exception {
        MockHttpSession admin = admin("admin@example.cz");
        Genre rock = genre("rock");
        Interpret waiting = interpret("Waiting", rock, false);
        interpret("Second", rock, false);
        interpret("Accepted", rock, true);

        // Only the two interprets created with false are listed. A page size of one gives two
        // pages, and Second comes first, which fits the ascending name order the interpret list
        // uses by default.
        send(admin, HttpMethod.POST, "/api/admin/interprets", Map.of("page", 0, "pageSize", 1))
                .andExpect(jsonPath("$.pages").value(2)).andExpect(jsonPath("$.interprets[0].interpretName").value("Second"));
        // Sending the Waiting interpret back through PUT accepts it, so the next listing holds
        // only Second.
        send(admin, HttpMethod.PUT, "/api/admin/interpret", waiting).andExpect(status().isOk());
        send(admin, HttpMethod.POST, "/api/admin/interprets", FIRST_PAGE)
                .andExpect(jsonPath("$.interprets[*].interpretName").value(contains("Second")));
    }

    @Test
    void genresAreAddedPagedAndDeletedOnlyWhenNoInterpretHasThem() throws Exception {
        MockHttpSession admin = admin("admin@example.cz");
        send(admin, HttpMethod.POST, "/api/admin/genre", Map.of("genreType", "rock")).andExpect(status().isOk());
        send(admin, HttpMethod.POST, "/api/admin/genre", Map.of("genreType", "jazz")).andExpect(status().isOk());
        send(admin, HttpMethod.POST, "/api/admin/genres", FIRST_PAGE)
                .andExpect(jsonPath("$.genres[*].genreType").value(contains("jazz", "rock")));

        // Looked up again because the genres were created through the endpoint and the test holds
        // no entity for them.
        Genre rock = genreRepository.getGenreByGenreType("rock");
        interpret("Rockers", rock, true);
        // Deleting rock is refused with 409 while the Rockers interpret uses it; jazz has no
        // interpret, so it is deleted and one genre is left.
        send(admin, HttpMethod.DELETE, "/api/admin/genre/" + rock.getIdGenre(), null).andExpect(status().isConflict());
        Genre jazz = genreRepository.getGenreByGenreType("jazz");
        send(admin, HttpMethod.DELETE, "/api/admin/genre/" + jazz.getIdGenre(), null).andExpect(status().isOk());
        assertThat(genreRepository.count()).isEqualTo(1);
    }

    @Test
    void onlyUpcomingEventsArePaged() throws Exception {
        // One event three days ago and one three days ahead; only the later one may be listed.
        eventRepository.save(event("past", -3));
        eventRepository.save(event("coming", 3));
        send(admin("admin@example.cz"), HttpMethod.POST, "/api/admin/events", FIRST_PAGE)
                .andExpect(jsonPath("$.events[*].eventName").value(contains("coming")));
    }

    @Test
    void accountsArePagedWithoutPasswords() throws Exception {
        register("fan@example.cz", true);
        // Two accounts are listed, the admin and the fan, and the rows carry no password field.
        send(admin("admin@example.cz"), HttpMethod.POST, "/api/admin/users", FIRST_PAGE)
                .andExpect(jsonPath("$.accounts", hasSize(2))).andExpect(jsonPath("$.accounts[0].password").doesNotExist());
    }

    @Test
    void citiesAreLoadedOnceFromTheFileThenListed() throws Exception {
        MockHttpSession admin = admin("admin@example.cz");
        // Before loading, the form lists hold no cities.
        send(admin, HttpMethod.GET, "/api/gic", null).andExpect(jsonPath("$.cities", hasSize(0)));

        send(admin, HttpMethod.POST, "/api/admin/loadCities", null).andExpect(status().isOk());
        // A second load is refused with 400, so the file is read only once.
        send(admin, HttpMethod.POST, "/api/admin/loadCities", null).andExpect(status().isBadRequest());
        // The file yields 24 cities, so pages of five give five pages, four full and one of four;
        // Brno is first.
        send(admin, HttpMethod.POST, "/api/admin/cities", Map.of("page", 0, "pageSize", 5))
                .andExpect(jsonPath("$.cities[0].cityName").value("Brno")).andExpect(jsonPath("$.pages").value(5));
        send(admin, HttpMethod.GET, "/api/gic", null).andExpect(jsonPath("$.cities", hasSize(24)));
    }

    @Test
    void changedWeightsAreReadBackAndUsedForScoring() throws Exception {
        MockHttpSession admin = admin("admin@example.cz");
        MockHttpSession fan = register("fan@example.cz", true);
        fanProfile(fan, 500, Set.of(), Set.of());
        eventRepository.save(event("concert", 5));
        // the default weights: prices 2 x 1, days to concert 1, open air 1
        send(fan, HttpMethod.GET, "/api/recommend/fan/events", null).andExpect(jsonPath("$[0].priority").value(4.0));
        // Reads the current weights as a map so that only one value is changed before the map is
        // put back.
        Map<String, Object> configuration = read(send(admin, HttpMethod.GET, "/api/admin/config", null)
                .andExpect(status().isOk()), Map.class);
        assertThat(configuration).containsEntry("priorityPrice", 1.0).containsEntry("priorityOpenAir", 1.0);

        // Raising the open-air weight from 1 to 10 turns the score 2 + 1 + 1 = 4 into 2 + 1 + 10 =
        // 13 for the same fan and event.
        configuration.put("priorityOpenAir", 10.0);
        send(admin, HttpMethod.PUT, "/api/admin/config", configuration).andExpect(status().isOk());
        send(admin, HttpMethod.GET, "/api/admin/config", null).andExpect(jsonPath("$.priorityOpenAir").value(10.0));
        send(fan, HttpMethod.GET, "/api/recommend/fan/events", null).andExpect(jsonPath("$[0].priority").value(13.0));
    }

    @Test
    void everyAdminJobRefusesANonAdmin() throws Exception {
        MockHttpSession fan = register("fan@example.cz", true);
        // A fan's session is turned away with 405 from each admin POST, PUT, DELETE and GET,
        // whatever the body.
        for (String url : new String[] {"/api/admin/interprets", "/api/admin/genres", "/api/admin/events",
                "/api/admin/users", "/api/admin/cities", "/api/admin/loadCities", "/api/admin/genre"}) {
            send(fan, HttpMethod.POST, url, FIRST_PAGE).andExpect(status().isMethodNotAllowed());
        }
        send(fan, HttpMethod.PUT, "/api/admin/interpret", Map.of()).andExpect(status().isMethodNotAllowed());
        send(fan, HttpMethod.DELETE, "/api/admin/genre/1", null).andExpect(status().isMethodNotAllowed());
        send(fan, HttpMethod.GET, "/api/admin/config", null).andExpect(status().isMethodNotAllowed());
        send(fan, HttpMethod.PUT, "/api/admin/config", Map.of()).andExpect(status().isMethodNotAllowed());
    }
}
