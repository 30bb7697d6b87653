/*
 * Integration tests of the shared API endpoints: the account view each role gets, the form lists,
 * an organizer's own events, interpret paging and sorting, adding interprets, and the answers
 * given to a visitor without a session. Going by the views checked below, register with true
 * yields a fan session and with false an organizer session.
 */
package com.jaltevio.musicfansapp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.entity.Genre;
import com.jaltevio.musicfansapp.entity.Interpret;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpSession;

class ApiControllerTest extends IntegrationTest {

    @Test
    void accountShowsTheAdminFanOrOrganizerViewWithoutSecrets() throws Exception {
        // Each role gets its own view: the admin's shows the role name, the fan's a genres array,
        // and the organizer's a weekRange and no genres; none of them shows a password.
        send(admin("admin@example.cz"), HttpMethod.GET, "/api/account", null).andExpect(status().isOk())
                .andExpect(jsonPath("$.role").value("ROLE_ADMIN")).andExpect(jsonPath("$.password").doesNotExist());
        send(register("fan@example.cz", true), HttpMethod.GET, "/api/account", null).andExpect(status().isOk())
                .andExpect(jsonPath("$.genres").isArray()).andExpect(jsonPath("$.password").doesNotExist());
        send(register("org@example.cz", false), HttpMethod.GET, "/api/account", null).andExpect(status().isOk())
                .andExpect(jsonPath("$.weekRange").hasJsonPath()).andExpect(jsonPath("$.genres").doesNotExist());
    }

    @Test
    void twoFansShareAGenreAndAnInterpretInTheirProfiles() throws Exception {
        Genre rock = genre("rock");
        Interpret band = interpret("Rockers", rock, true);
        MockHttpSession first = register("fan1@example.cz", true);
        MockHttpSession second = register("fan2@example.cz", true);
        fanProfile(first, 500, Set.of(rock), Set.of(band));
        // Both fans pick the same genre and interpret rows. Each profile is then read back, so a
        // shared row must stay on the first fan after the second save.
        fanProfile(second, 700, Set.of(rock), Set.of(band));

        // maxPrice 700 shows that the second fan's own value came back, not the first's 500.
        send(second, HttpMethod.GET, "/api/account", null).andExpect(jsonPath("$.maxPrice").value(700))
                .andExpect(jsonPath("$.genres[0].genreType").value("rock"))
                .andExpect(jsonPath("$.interprets[0].interpretName").value("Rockers"));
        send(first, HttpMethod.GET, "/api/account", null).andExpect(jsonPath("$.genres[0].genreType").value("rock"));
    }

    @Test
    void formListsHoldGenresConfirmedInterpretsAndCities() throws Exception {
        Genre rock = genre("rock");
        interpret("Confirmed", rock, true);
        interpret("Waiting", rock, false);
        // Only the confirmed interpret is offered; the one waiting for the admin is left out of
        // the list.
        send(register("fan@example.cz", true), HttpMethod.GET, "/api/gic", null).andExpect(status().isOk())
                .andExpect(jsonPath("$.genres[*].genreType").value(contains("rock")))
                .andExpect(jsonPath("$.interprets[*].interpretName").value(contains("Confirmed")))
                .andExpect(jsonPath("$.cities").isArray());
    }

    @Test
    void anOrganizerSeesOwnUpcomingEventsAndPastOnesWithHistory() throws Exception {
        MockHttpSession organizer = register("org@example.cz", false);
        // Before the organizer has saved a profile the events call answers 409; after it, the call
        // answers 404 while there are no events.
        send(organizer, HttpMethod.GET, "/api/events", null).andExpect(status().isConflict());
        send(organizer, HttpMethod.POST, "/api/account", Map.of("name", "Petr", "surname", "Kovář")).andExpect(status().isOk());
        send(organizer, HttpMethod.GET, "/api/events", null).andExpect(status().isNotFound());
        // The organizer's id is read from the account table and written with JDBC onto two events,
        // one five days past and one five days ahead.
        Integer idOrganizer = jdbc.queryForObject("SELECT id_organizer FROM account WHERE email = 'org@example.cz'", Integer.class);
        for (int daysAhead : new int[] {-5, 5}) {
            Event event = eventRepository.save(event("day " + daysAhead, daysAhead));
            jdbc.update("UPDATE event SET id_organizer = ? WHERE id_event = ?", idOrganizer, event.getIdEvent());
        }
        // Six days ahead but not linked to this organizer by the update above, so neither listing
        // may show it.
        eventRepository.save(event("someone else's", 6));

        // Without withHistory only the upcoming own event is listed; with it the past one appears
        // too, ahead of the upcoming one.
        send(organizer, HttpMethod.GET, "/api/events", null)
                .andExpect(jsonPath("$[*].eventName").value(contains("day 5")));
        send(organizer, HttpMethod.GET, "/api/events?withHistory=true", null)
                .andExpect(jsonPath("$[*].eventName").value(contains("day -5", "day 5")));
    }

    @Test
    void interpretsArePagedAndSortedByTheFirstSortedEntry() throws Exception {
        Genre rock = genre("rock");
        for (String name : List.of("Beta", "Alfa", "Gama")) {
            interpret(name, rock, true);
        }
        MockHttpSession fan = register("fan@example.cz", true);
        // Three interprets in pages of two give two pages; with no sorted entry they come in
        // ascending name order.
        send(fan, HttpMethod.POST, "/api/interprets", Map.of("page", 0, "pageSize", 2))
                .andExpect(jsonPath("$.pages").value(2))
                .andExpect(jsonPath("$.interprets[*].interpretName").value(contains("Alfa", "Beta")));
        // A sorted entry for interpretName with desc true reverses the order, so the first page is
        // Gama then Beta.
        send(fan, HttpMethod.POST, "/api/interprets", Map.of("page", 0, "pageSize", 2,
                "sorted", List.of(Map.of("id", "interpretName", "desc", true))))
                .andExpect(jsonPath("$.interprets[*].interpretName").value(contains("Gama", "Beta")));
    }

    @Test
    void anAdminsInterpretIsConfirmedOthersWaitAndTheAdminsAreMailed() throws Exception {
        Genre rock = genre("rock");
        MockHttpSession admin = admin("admin@example.cz");
        MockHttpSession fan = register("fan@example.cz", true);
        // The same kind of interpret body is posted by the admin and by the fan; only the admin's
        // interpret is confirmed at once.
        send(admin, HttpMethod.POST, "/api/interpret", Map.of("interpretName", "ByAdmin", "city", "Brno", "genre", rock))
                .andExpect(status().isOk());
        send(fan, HttpMethod.POST, "/api/interpret", Map.of("interpretName", "ByFan", "city", "Brno", "genre", rock))
                .andExpect(status().isOk());

        assertThat(interpretRepository.getInterpretByInterpretName("ByAdmin").getAdminConfirmed()).isTrue();
        assertThat(interpretRepository.getInterpretByInterpretName("ByFan").getAdminConfirmed()).isFalse();
        // The admin's mailbox holds the registration mail followed by exactly one
        // interpret-request mail.
        assertThat(mailSubjects("admin@example.cz")).containsExactly("Potvrzení registrace", "Požadavek na interpreta");
    }

    @Test
    void aVisitorWhoIsNotLoggedInGetsTheControllersAnswer() throws Exception {
        // The security configuration permits every path, so these 403 answers come from the
        // controllers, which check the session themselves; the admin URL is refused the same way.
        for (String url : new String[] {"/api/account", "/api/gic", "/api/events", "/api/recommend/fan/events", "/api/admin/config"}) {
            send(null, HttpMethod.GET, url, null).andExpect(status().isForbidden());
        }
        for (String url : new String[] {"/api/account", "/api/interprets", "/api/interpret", "/api/recommend/fan/liked",
                "/api/fan/notice", "/api/recommend/organizer/events", "/api/event", "/api/admin/genres"}) {
            send(null, HttpMethod.POST, url, Map.of()).andExpect(status().isForbidden());
        }
        send(null, HttpMethod.PUT, "/api/event", Map.of()).andExpect(status().isForbidden());
        send(null, HttpMethod.DELETE, "/api/event", Map.of()).andExpect(status().isForbidden());
        // A password change without a session is answered with 401 instead.
        send(null, HttpMethod.POST, "/changePassword", Map.of("password", "x")).andExpect(status().isUnauthorized());
    }
}
