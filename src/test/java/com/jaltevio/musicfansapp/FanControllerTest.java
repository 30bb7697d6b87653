/*
 * Integration tests of the fan's recommendations and answers. They check what the recommended list
 * needs before it has content, how the configured weights rank events against the fan profile, and
 * the cap on the list's length. They also check how a liked event and its notice setting are kept
 * for each fan. Events are saved straight through the repository, and the weights are set with
 * JDBC.
 */
package com.jaltevio.musicfansapp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.entity.Genre;
import com.jaltevio.musicfansapp.entity.Interpret;
import com.jaltevio.musicfansapp.repository.OrganizerRepository;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpSession;

class FanControllerTest extends IntegrationTest {

    private static final String RECOMMENDED = "/api/recommend/fan/events";

    @Autowired
    private OrganizerRepository organizerRepository;

    @Test
    void recommendedEventsNeedAProfileAndAnEventNearby() throws Exception {
        MockHttpSession fan = register("fan@example.cz", true);
        // With no profile the call answers 409; with a profile but no event, it answers 404.
        send(fan, HttpMethod.GET, RECOMMENDED, null).andExpect(status().isConflict());
        fanProfile(fan, 500, Set.of(), Set.of());
        send(fan, HttpMethod.GET, RECOMMENDED, null).andExpect(status().isNotFound());

        // Saving an organizer profile creates the organizer row that findAll().get(0) picks up
        // below.
        send(register("org@example.cz", false), HttpMethod.POST, "/api/account", Map.of("name", "Petr", "surname", "Kovář"));
        Event event = event("concert", 5);
        event.setOrganizer(organizerRepository.findAll().get(0));
        eventRepository.save(event);
        // The recommended event carries its organizer, checked by id.
        send(fan, HttpMethod.GET, RECOMMENDED, null).andExpect(status().isOk())
                .andExpect(jsonPath("$[0].organizer.idOrganizer").value(event.getOrganizer().getIdOrganizer()));
    }

    /** Weights 1, 10, 100 and 1000 for price, days to concert, open air and day count; factors 3 and 5. */
    @Test
    void eventsAreRankedByEveryPartOfTheFanProfile() throws Exception {
        // The weights differ by powers of ten, so each part of the score can be read off the
        // totals below.
        jdbc.update("UPDATE configuration SET priority_price=1, priority_day_to_concert=10, priority_open_air=100,"
                + " priority_day_count=1000, priority_interprets=3, priority_genre=5");
        Genre rock = genre("rock");
        Interpret rockBand = interpret("Rockers", rock, true);
        Interpret popBand = interpret("Popstars", genre("pop"), true);
        MockHttpSession fan = register("fan@example.cz", true);
        fanProfile(fan, 500, Set.of(rock), Set.of(rockBand));

        // prices 300 and 400 under 500, 5 days < 10, open air, 2 days as wanted, the fan's interpret and genre
        Event best = event("best", 5, rockBand);
        best.setDayCount(2);
        eventRepository.save(best);
        // no max price: the price scores nothing; 20 days; indoor; longer than wanted: half
        Event longer = event("longer", 20, popBand);
        longer.setMaxPrice(null);
        longer.setOpenAir(false);
        longer.setDayCount(3);
        eventRepository.save(longer);
        // prices over the limit; shorter than wanted
        Event dear = event("dear", 5, popBand);
        dear.setMinPrice(600);
        dear.setMaxPrice(700);
        eventRepository.save(dear);

        // For longer, only half the day-count weight counts: 1000 / 2 = 500. For dear, open air
        // 100 plus days 10 gives 110. For best, the plain parts give 1000 + 100 + 10 + 2 × 1 =
        // 1112, and the matching interpret and genre add the remaining 8 to reach 1120.
        send(fan, HttpMethod.GET, RECOMMENDED, null).andExpect(status().isOk())
                .andExpect(jsonPath("$[*].eventName").value(contains("best", "longer", "dear")))
                .andExpect(jsonPath("$[*].priority").value(contains(1120.0, 500.0, 110.0)));
    }

    @Test
    void theTwentyBestEventsAreKeptAfterRanking() throws Exception {
        Genre rock = genre("rock");
        MockHttpSession fan = register("fan@example.cz", true);
        fanProfile(fan, 500, Set.of(rock), Set.of());
        // Twenty indoor events thirty days away, saved before the best one, so only the ranking
        // can put it first.
        for (int i = 0; i < 20; i++) {
            Event indoor = event("indoor" + i, 30);
            indoor.setOpenAir(false);
            eventRepository.save(indoor);
        }
        eventRepository.save(event("best", 5, interpret("Rockers", rock, true)));

        // Twenty-one events exist, but only twenty are returned, with best at the top.
        send(fan, HttpMethod.GET, RECOMMENDED, null).andExpect(jsonPath("$", hasSize(20)))
                .andExpect(jsonPath("$[0].eventName").value("best"));
    }

    @Test
    void aLikedEventIsNoLongerRecommendedAndIsListedWithItsNotice() throws Exception {
        MockHttpSession fan = register("fan@example.cz", true);
        fanProfile(fan, 500, Set.of(), Set.of());
        Event event = eventRepository.save(event("concert", 5));
        // Liking takes the event out of the recommendations, so that call gives 404 with none
        // left, and lists the event under the fan's events with the notice off.
        like(fan, event).andExpect(status().isOk());

        send(fan, HttpMethod.GET, RECOMMENDED, null).andExpect(status().isNotFound());
        send(fan, HttpMethod.GET, "/api/events", null).andExpect(status().isOk())
                .andExpect(jsonPath("$[0].event.eventName").value("concert"))
                .andExpect(jsonPath("$[0].sendNotice").value(false));
    }

    @Test
    void theNoticeSettingChangesAndTheEventStaysTheFans() throws Exception {
        MockHttpSession fan = register("fan@example.cz", true);
        fanProfile(fan, 500, Set.of(), Set.of());
        Event event = eventRepository.save(event("concert", 5));
        like(fan, event);
        // The listing is read as plain maps; the row's account is kept out of JSON, so no password
        // text appears.
        Map<String, Object> recommended = read(send(fan, HttpMethod.GET, "/api/events", null)
                .andExpect(content().string(not(containsString("password")))), Map[].class)[0];
        recommended.put("sendNotice", true);
        // another fan neither changes nor takes over the row
        MockHttpSession other = register("other@example.cz", true);
        // For the other fan the notice post answers 404 and the liked post answers 200, yet the
        // owner's listing afterwards still shows the notice off.
        send(other, HttpMethod.POST, "/api/fan/notice", recommended).andExpect(status().isNotFound());
        send(other, HttpMethod.POST, "/api/recommend/fan/liked", recommended).andExpect(status().isOk());
        send(fan, HttpMethod.GET, "/api/events", null).andExpect(jsonPath("$[0].sendNotice").value(false));

        // The owner's notice change is accepted and shows in the listing, which still holds a
        // single row.
        send(fan, HttpMethod.POST, "/api/fan/notice", recommended).andExpect(status().isOk());

        send(fan, HttpMethod.GET, "/api/events", null).andExpect(jsonPath("$", hasSize(1)))
                .andExpect(jsonPath("$[0].sendNotice").value(true));
        // Across the whole table only one row has the notice on, so the other fan's post did not
        // copy the setting.
        assertThat(jdbc.queryForObject("SELECT count(*) FROM recommended_event WHERE send_notice", Integer.class)).isEqualTo(1);
    }
}
